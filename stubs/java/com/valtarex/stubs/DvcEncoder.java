package com.valtarex.stubs;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the appliance stand-in (the KVM appliance cannot be had): encodes pictures into the DVC command stream the
 * viewer's DVC decoders read, splits a frame into DVC video packets, and draws the picture the stand-in shows each
 * frame.
 * <p>
 * Commands: a byte with bit 7 set makes a pixel (DVC15: 15 bit colour over that byte's low 7 bits and one more byte;
 * DVC7: 2 bits red, 3 green, 2 blue; DVC7 grey: 7 bit grey level). Otherwise the top 3 bits are the command: 0x00 no
 * copy, 0x20 copy left, 0x40 copy above, 0x60 pixel sequence. A run of no copy, copy left or copy above takes its count
 * 5 bits at a time, lowest first, from consecutive bytes of the same command; the run is the count plus 2 (plus 4 for
 * grey). This encoder makes pixels and copies left and above; it sends whole frames, so it has no use for no copy.
 */
public class DvcEncoder
{
    public static final int DVC15 = 0;
    public static final int DVC7 = 1;
    public static final int DVC7_GREY = 2;

    /** Length of the DVC header in front of each packet's data. */
    public static final int HEADER_LENGTH = 16;

    /** The most data bytes put into one packet. */
    public static final int MAX_DATA_LENGTH = 8192;

    static final int CL = 0x20; // copy left
    static final int CA = 0x40; // copy above

    /**
     * Encodes a picture.
     * 
     * @param argb
     *            the pixels, row by row
     * @param w
     *            the width
     * @param h
     *            the height
     * @param dvcType
     *            DVC15, DVC7 or DVC7_GREY
     * @return the command stream of the whole frame
     */
    public static byte[] encode(int[] argb, int w, int h, int dvcType)
    {
        int n = w * h;
        int[] value = new int[n];

        for (int i = 0; i < n; ++i)
        {
            value[i] = toValue(argb[i], dvcType);
        }

        int minRun = (dvcType == DVC7_GREY) ? 4 : 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int p = 0;

        while (p < n)
        {
            int left = 0;
            int above = 0;

            if (p > 0)
            {
                while (p + left < n && value[p + left] == value[p - 1])
                {
                    left++;
                }
            }

            if (p >= w)
            {
                while (p + above < n && value[p + above] == value[p + above - w])
                {
                    above++;
                }
            }

            int run = Math.max(left, above);

            if (run >= minRun)
            {
                writeRun(out, (above >= left) ? CA : CL, run - minRun);
                p += run;
            }
            else
            {
                writePixel(out, value[p], dvcType);
                p++;
            }
        }

        return out.toByteArray();
    }

    /**
     * Splits a frame's command stream into DVC video packets: each is the 16 byte DVC header (magic, capture time,
     * width, height, flags BOF 1 / EOF 2 / reference frame 4, type; big-endian) followed by at most maxDataLength data
     * bytes.
     */
    public static List<byte[]> packets(byte[] stream, int w, int h, int dvcType, int maxDataLength)
    {
        List<byte[]> list = new ArrayList<byte[]>();
        int offset = 0;
        int time = (int) System.currentTimeMillis();

        do
        {
            int length = Math.min(maxDataLength, stream.length - offset);
            byte[] packet = new byte[HEADER_LENGTH + length];

            packet[0] = (byte) 0xDE;
            packet[1] = (byte) 0xAD;
            packet[2] = (byte) 0xBE;
            packet[3] = (byte) 0xEF;
            putInt(packet, 4, time);
            packet[8] = (byte) (w >> 8);
            packet[9] = (byte) w;
            packet[10] = (byte) (h >> 8);
            packet[11] = (byte) h;
            packet[12] = (byte) (0x04 | ((offset == 0) ? 0x01 : 0) | ((offset + length == stream.length) ? 0x02 : 0));
            packet[13] = (byte) dvcType;
            System.arraycopy(stream, offset, packet, HEADER_LENGTH, length);

            list.add(packet);
            offset += length;
        }
        while (offset < stream.length);

        return list;
    }

    /**
     * Encodes a picture and splits it into packets of at most MAX_DATA_LENGTH data bytes.
     */
    public static List<byte[]> frame(int[] argb, int w, int h, int dvcType)
    {
        return packets(encode(argb, w, h, dvcType), w, h, dvcType, MAX_DATA_LENGTH);
    }

    /**
     * Picks the DVC type a colour mode request asks for.
     * 
     * @param colour
     *            false for grey
     * @param depth
     *            the colour depth in bits
     * @return DVC7_GREY without colour, DVC15 for 15 bits or more, else DVC7
     */
    public static int dvcType(boolean colour, int depth)
    {
        if (!colour)
        {
            return DVC7_GREY;
        }

        return (depth >= 15) ? DVC15 : DVC7;
    }

    /**
     * Draws the stand-in's picture: a vertical gradient with a box that moves a little each frame and shows the last
     * key received.
     * 
     * @param frame
     *            the frame number
     * @param key
     *            the USB usage code of the last key, 0 for none
     */
    public static int[] picture(int w, int h, int frame, int key)
    {
        int[] argb = new int[w * h];

        for (int y = 0; y < h; ++y)
        {
            int level = y * 255 / h;
            int colour = 0xFF000000 | (level << 16) | (0x40 << 8) | (255 - level);

            for (int x = 0; x < w; ++x)
            {
                argb[y * w + x] = colour;
            }
        }

        int boxW = Math.min(160, w);
        int boxH = Math.min(120, h);
        int boxX = (frame * 8) % (w - boxW + 1);
        int boxY = (frame * 6) % (h - boxH + 1);

        for (int y = boxY; y < boxY + boxH; ++y)
        {
            for (int x = boxX; x < boxX + boxW; ++x)
            {
                argb[y * w + x] = 0xFFF0F0E0;
            }
        }

        String text = keyText(key);
        int scale = 8;
        int textX = boxX + (boxW - text.length() * 6 * scale) / 2;
        int textY = boxY + (boxH - 7 * scale) / 2;

        for (int i = 0; i < text.length(); ++i)
        {
            long glyph = TextScreen.glyph(text.charAt(i));

            for (int row = 0; row < 7; ++row)
            {
                for (int col = 0; col < 5; ++col)
                {
                    if ((glyph & (1L << (34 - row * 5 - col))) != 0)
                    {
                        int x0 = textX + (i * 6 + col) * scale;
                        int y0 = textY + row * scale;

                        for (int y = y0; y < y0 + scale; ++y)
                        {
                            for (int x = x0; x < x0 + scale; ++x)
                            {
                                if (x >= 0 && x < w && y >= 0 && y < h)
                                {
                                    argb[y * w + x] = 0xFF202080;
                                }
                            }
                        }
                    }
                }
            }
        }

        return argb;
    }

    /**
     * @return the key's letter or digit, its usage code in hex for other keys, nothing for none
     */
    static String keyText(int key)
    {
        if (key >= 0x04 && key <= 0x1D)
        {
            return String.valueOf((char) ('A' + key - 0x04));
        }

        if (key >= 0x1E && key <= 0x27)
        {
            return String.valueOf("1234567890".charAt(key - 0x1E));
        }

        return (key == 0) ? "" : String.format("%02X", key & 0xFF);
    }

    /**
     * Reduces a colour to the pixel value of the DVC type.
     */
    static int toValue(int argb, int dvcType)
    {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;

        switch (dvcType)
        {
            case DVC7:
                return ((r >> 6) << 5) | ((g >> 5) << 2) | (b >> 6);

            case DVC7_GREY:
                return ((r * 299 + g * 587 + b * 114) / 1000) >> 1;

            default:
                return ((r >> 3) << 10) | ((g >> 3) << 5) | (b >> 3);
        }
    }

    static void writePixel(ByteArrayOutputStream out, int value, int dvcType)
    {
        if (dvcType == DVC15)
        {
            out.write(0x80 | (value >> 8));
            out.write(value & 0xFF);
        }
        else
        {
            out.write(0x80 | value);
        }
    }

    static void writeRun(ByteArrayOutputStream out, int command, int count)
    {
        do
        {
            out.write(command | (count & 0x1F));
            count >>>= 5;
        }
        while (count != 0);
    }

    static void putInt(byte[] data, int offset, int value)
    {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }
}
