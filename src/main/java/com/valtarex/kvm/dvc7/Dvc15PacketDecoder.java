/*
 * Turns two-byte make-pixel commands into opaque ARGB pixels: the command's low 7 bits and the
 * next byte form a 15-bit colour with five bits per channel. The constructor precomputes all 32768
 * conversions so processMPCommand can look them up.
 */
package com.valtarex.kvm.dvc7;

public class Dvc15PacketDecoder extends DvcDecoder
{

    protected boolean m_useColorTable = true;

    public Dvc15PacketDecoder()
    {
        if (m_useColorTable)
        {
            m_colorMap = new int[0x8000];

            for (int i = 0; i < m_colorMap.length; ++i)
            {
                // Each 5-bit channel moves up 3 bits, so index 0x7FFF maps to 0xFFF8F8F8.
                m_colorMap[i] = 0xFF000000 | // alpha mask
                        ((((i & 0x7C00) >>> 10) << 3) << 16) | // red
                        ((((i & 0x03E0) >>> 5) << 3) << 8) | // green
                        (((i & 0x001F) << 3) & 0xFF); // blue
            }
        }
    }

    @Override
    void processMPCommand(int c)
    {

        int index;
        byte index1 = (byte) (c & 0x7F); // firstIndex = command, pixel index1, pixel index2

        // If the first byte ended the packet, the second comes from the next one; when that is not
        // a DVCVideoPacket or m_startOfFramePending is set, no pixel is output.
        if (m_bytesRead >= m_currentDVCPacket.getVideoDataLength())
        {
            // fetch then check
            m_videoDecoderSession.getNextPacket();

            if (!(m_videoDecoderSession.getCurrentVideoPacket() instanceof DVCVideoPacket))
            {
                return;
            }

            if (m_startOfFramePending)
            {
                return;
            }
        }

        byte index2 = m_packetData[m_bytesRead++];

        // For example c 0x7C then 0x00 gives index 0x7C00, pure red 0xFFF80000.
        index = ((index1 << 8) & 0xFF00) | (((int) index2) & 0xFF); // 15 bit color index

        int pixel = 0;

        if (m_useColorTable)
        {
            pixel = m_colorMap[index];
        }
        else
        {
            pixel = 0xFF000000 | // alpha mask
                    ((((index & 0x7C00) >>> 10) << 3) << 16) | // red
                    ((((index & 0x03E0) >>> 5) << 3) << 8) | // green
                    (((index & 0x001F) << 3) & 0xFF); // blue
        }

        // output the pixel
        m_model.setPixel(pixel);
        m_pixelCount++;
        m_framePixelCount++;

        if (m_debugEnabled)
        {
            m_lastStepDescription = "" + m_stepCount + ") Make Pixel (" + Integer.toHexString(pixel) + ")";
        }

        // updates the last two line and column arrays
        updateLastTwoColorsForMP();
    }

    public int getBytesPerPixel()
    {
        return 2;
    }

}
