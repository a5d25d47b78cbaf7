package com.valtarex.kvm.base.util;

/**
 * Arc4 Stream Cipher
 */
public class Arc4
{
    int m_x;
    int m_y;

    byte[] m_state = new byte[256];
    int m_byteCount = 0;

    /**
     * Sets the key that is used when encrypting data.
     * 
     * @param k
     *            a byte[] containing the key. Must not be null
     */
    public void setKey(byte[] k)
    {
        m_x = 0;
        m_y = 0;

        for (int i = 0; i < 256; ++i)
        {
            m_state[i] = (byte) i;
        }

        int i, j;
        int keyIndex = 0;
        for (i = j = 0; i < 256; ++i)
        {
            byte a = m_state[i];
            j = ((j + k[keyIndex] + a) & 255);
            m_state[i] = m_state[j];
            m_state[j] = a;

            // cycle through the key bytes
            keyIndex++;
            if (keyIndex >= k.length)
            {
                keyIndex = 0;
            }
        }
    }

    /**
     * Get the number of bytes discarded so far
     * 
     * @return a count of bytes
     */
    public int getByteCount()
    {
        return m_byteCount;
    }

    /**
     * Method to actually do the work. If I gave this function a name it would be called "SwapAndMixBytes" or something.
     * 
     * @return a mixed byte of the key
     */
    protected byte makeByte()
    {
        int x = m_x;
        int y = m_y;
        int state_x;
        int state_y;

        x = ((x + 1) & 255);
        state_x = ((int) m_state[x]) & 255;

        y = ((y + state_x) & 255);
        state_y = m_state[y];

        m_state[x] = (byte) (state_y & 0xFF);
        m_state[y] = (byte) (state_x & 0xFF);

        int element = ((state_x + state_y) & 255);
        byte keyByte = (byte) (m_state[element] & 0xFF);

        m_x = x;
        m_y = y;

        return (keyByte);
    }

    /**
     * encrypt a byte[] of data using the Arc4 Stream Cipher
     * 
     * @param ptext
     *            the plain text to be encrypted. Must not be null
     * @return a byte[] containing the cypher text
     */
    public byte[] encrypt(byte[] ptext)
    {
        return (encrypt(ptext, 0, ptext.length));
    }

    /**
     * encrypt a byte[] of data using the Arc4 Stream Cipher
     * 
     * @param ptext
     *            the plain text to be encrypted.
     * @param start
     *            the start offset
     * @param end
     *            the end offset
     * 
     * @return a byte[] containing the cypher text
     */
    public byte[] encrypt(byte[] ptext, int start, int end)
    {
        byte[] ctext;
        int numBytes = end - start;

        if (numBytes == 0)
        {
            ctext = new byte[0];
        }
        else
        {
            ctext = new byte[end - start];

            for (int i = 0; i < numBytes; ++i)
            {
                ctext[i] = (byte) ((ptext[start + i] & 0xFF) ^ (makeByte() & 0xFF));
            }
        }

        return (ctext);
    }

    /**
     * take bytes out of the run loop so not to have to encrypt them. Useful when we need the byte count to advance but don't
     * want to encrypt it.
     * 
     * @param numberOfBytesToSkip
     *            the number of bytes to remove from the runloop
     */
    public void discardBytes(int numberOfBytesToSkip)
    {
        for (int i = 0; i < numberOfBytesToSkip; ++i)
        {
            makeByte();
        }

        m_byteCount += numberOfBytesToSkip;
    }

    static boolean test()
    {
        byte[] in, out, ptext, key;
        int idx;
        Arc4 cipher1, cipher2;
        final int[] garbageBytesTarget =
        { 0x9475, 0xe7c0, 0x4b13, 0x790c, 0x4b08, 0x53d3, 0x8f35, 0xfc16, 0x1a92, 0x48e2, 0x8085, 0x7730, 0x355f, 0xb746, 0x8c79,
                0xd9db, 0x8bd7, 0x2a9e, 0xadbb, 0x0973, 0x0f49, 0xd444, 0x278a, 0xd0db, 0x91dc, 0xeada, 0x0da4, 0x6cfb, 0x6a07,
                0x1204, 0xb8a8, 0xb938, 0xc367, 0x9079, 0x7b66, 0xe6b0, 0x4f7a, 0x66d6, 0xcc5f, 0xbec1, 0x9422, 0x0fae, 0xae18,
                0x88bb, 0x4e68, 0x76fc, 0x8e3e, 0xfca9, 0xd5fb, 0x27d4, 0x7464, 0x9835, 0xcd3f, 0x0d49, 0xc595, 0xa293, 0xa23c,
                0xd3bc, 0x3a35, 0xbab2, 0x43f1, 0xbc9e, 0x1c0f, 0x423a };

        // build the byte[] of garbage
        ptext = new byte[128];
        for (int i = 0; i < 64; ++i)
        {
            ptext[i << 1] = (byte) (((i + 1) & 0xFF));
            ptext[(i << 1) + 1] = (byte) ((((i + 1) >> 8) & 0xFF));
        }

        key = new byte[8];
        key[0] = 0x01;
        key[1] = 0x23;
        key[2] = 0x45;
        key[3] = 0x67;
        key[4] = (byte) 0x89;
        key[5] = (byte) 0xab;
        key[6] = (byte) 0xcd;
        key[7] = (byte) 0xef;

        cipher1 = new Arc4();
        cipher2 = new Arc4();
        cipher1.setKey(key);
        cipher2.setKey(key);
        out = cipher1.encrypt(ptext);

        // test out[] to insure the correct output was generated
        int actual;
        boolean success = true;
        for (int i = 0; i < garbageBytesTarget.length - 1; i++)
        {
            actual = (((int) out[(2 * i) + 1] << 8) & 0xFF00) | (((int) out[2 * i]) & 0xFF);

            if (actual != garbageBytesTarget[i])
            {
                success = false;
                break;
            }
        }

        in = cipher2.encrypt(out);

        // test in[] to insure the correct output was generated
        for (idx = 0; idx < in.length; ++idx)
        {
            if (in[idx] != ptext[idx])
            {
                success = false;
                break;
            }
        }
        return success;
    }

    public static void main(String[] args)
    {
        try
        {
            System.out.println("Arc4 self test " + (test() ? "passed" : "failed"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
