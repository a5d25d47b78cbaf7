package com.valtarex.stubs;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the appliance stand-in (the KVM appliance cannot be had): makes the text-mode screens it sends, with a font
 * and a palette of its own, and the bodies of the messages that carry them (the AVSP packet header goes in front).
 * <p>
 * Text message body: flags (1 BOF, 2 EOF, 4 cursor only, 8 blank, 0x10 blinking, 0x20 line graphics), underline row,
 * line count, column count, width and height in pixels (2 bytes each, big-endian), then the data: (character,
 * attribute) pairs row by row. The data of the last packet of a screen, and of a cursor message, ends with the cursor:
 * position (2 bytes), first and last scan line. Palette body: the number of colours, then red, green and blue of each.
 * Font body: the table's index (0 for A, 1 for B), the number of character sets in use, then 256 glyphs of 32 bytes, one
 * byte per scan line, leftmost pixel in the top bit.
 */
public class TextScreen
{
    public static final int COLUMNS = 80;
    public static final int LINES = 25;
    public static final int CELL_WIDTH = 8;
    public static final int CELL_HEIGHT = 16;

    /** The characters the 5 x 7 font has, in the order of GLYPHS. */
    static final String CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-:.=";

    /** 7 rows of 5 bits each, top row in the high bits. */
    static final long[] GLYPHS =
    { 0x3A33AE62EL, 0x11842108EL, 0x3A211111FL, 0x7C441062EL, 0x08CA97C42L, 0x7E1E0862EL, //
            0x1910F462EL, 0x7C2222108L, 0x3A317462EL, 0x3A317844CL, 0x3A31FC631L, 0x7A31F463EL, //
            0x3A308422EL, 0x72518C65CL, 0x7E10F421FL, 0x7E10F4210L, 0x3A30BC62FL, 0x4631FC631L, //
            0x38842108EL, 0x1C4210A4CL, 0x4654C5251L, 0x42108421FL, 0x4775AC631L, 0x4639ACE31L, //
            0x3A318C62EL, 0x7A31F4210L, 0x3A318D64DL, 0x7A31F5251L, 0x3E107043EL, 0x7C8421084L, //
            0x46318C62EL, 0x46318C544L, 0x4631AD6AAL, 0x462A22A31L, 0x462A21084L, 0x7C222221FL, //
            0x0000F8000L, 0x018C03180L, 0x00000018CL, 0x001F07C00L };

    /**
     * @return the 5 x 7 glyph of the character (lower case drawn as upper case), 0 when the font lacks it
     */
    public static long glyph(char c)
    {
        int index = CHARACTERS.indexOf(Character.toUpperCase(c));
        return (index < 0) ? 0 : GLYPHS[index];
    }

    /**
     * @return the font table: 256 glyphs of 32 bytes, each 5 x 7 glyph drawn with doubled rows in an 8 x 16 cell
     */
    public static byte[] fontTable()
    {
        byte[] table = new byte[256 * 32];

        for (int c = 0; c < 256; ++c)
        {
            long glyph = glyph((char) c);

            for (int row = 0; row < 14; ++row)
            {
                int bits = (int) (glyph >> (30 - (row / 2) * 5)) & 0x1F;
                table[c * 32 + 1 + row] = (byte) (bits << 2);
            }
        }

        return table;
    }

    /**
     * @return the 16 colours of the palette, ARGB
     */
    public static int[] palette()
    {
        int[] colours = new int[16];

        for (int i = 0; i < 16; ++i)
        {
            int high = (i & 8) != 0 ? 0x55 : 0;
            colours[i] = 0xFF000000 | ((((i >> 2) & 1) * 0xAA + high) << 16) | ((((i >> 1) & 1) * 0xAA + high) << 8)
                    | ((i & 1) * 0xAA + high);
        }

        return colours;
    }

    /**
     * @return the character and attribute pairs of a screen showing the lines in the attribute's colours
     */
    public static byte[] cells(String[] lines, int attribute)
    {
        byte[] cells = new byte[COLUMNS * LINES * 2];

        for (int i = 0; i < COLUMNS * LINES; ++i)
        {
            int line = i / COLUMNS;
            int column = i % COLUMNS;
            char c = (line < lines.length && column < lines[line].length()) ? lines[line].charAt(column) : ' ';

            cells[i * 2] = (byte) c;
            cells[i * 2 + 1] = (byte) attribute;
        }

        return cells;
    }

    /**
     * @return the text message bodies of a screen, split into packets of at most maxDataLength data bytes, the
     *         cursor at the end of the last
     */
    public static List<byte[]> screen(byte[] cells, int cursor, int maxDataLength)
    {
        List<byte[]> list = new ArrayList<byte[]>();

        for (int offset = 0; offset < cells.length; offset += maxDataLength)
        {
            int length = Math.min(maxDataLength, cells.length - offset);
            boolean last = (offset + length == cells.length);
            byte[] body = textHeader(((offset == 0) ? 1 : 0) | (last ? 2 : 0), last ? length + 4 : length);

            System.arraycopy(cells, offset, body, 8, length);

            if (last)
            {
                body[8 + length] = (byte) (cursor >> 8);
                body[9 + length] = (byte) cursor;
                body[10 + length] = (byte) (CELL_HEIGHT - 2);
                body[11 + length] = (byte) (CELL_HEIGHT - 1);
            }

            list.add(body);
        }

        return list;
    }

    /**
     * @return the text message bodies of the stand-in's screen, which shows the last key received
     */
    public static List<byte[]> screen(int key)
    {
        String[] lines =
        { "", "  TEXT MODE", "", "  LAST KEY: " + DvcEncoder.keyText(key) };

        return screen(cells(lines, 0x1F), 3 * COLUMNS + 14, 4096);
    }

    /**
     * @return the palette message body
     */
    public static byte[] paletteBody(int[] colours)
    {
        byte[] body = new byte[1 + colours.length * 3];

        body[0] = (byte) colours.length;

        for (int i = 0; i < colours.length; ++i)
        {
            body[1 + i * 3] = (byte) (colours[i] >> 16);
            body[2 + i * 3] = (byte) (colours[i] >> 8);
            body[3 + i * 3] = (byte) colours[i];
        }

        return body;
    }

    /**
     * @return the font message body of table A when one character set is in use
     */
    public static byte[] fontBody(byte[] table)
    {
        byte[] body = new byte[2 + table.length];

        body[0] = 0;
        body[1] = 1;
        System.arraycopy(table, 0, body, 2, table.length);

        return body;
    }

    static byte[] textHeader(int flags, int dataLength)
    {
        byte[] body = new byte[8 + dataLength];

        body[0] = (byte) flags;
        body[1] = (byte) CELL_HEIGHT;
        body[2] = (byte) LINES;
        body[3] = (byte) COLUMNS;
        body[4] = (byte) ((COLUMNS * CELL_WIDTH) >> 8);
        body[5] = (byte) (COLUMNS * CELL_WIDTH);
        body[6] = (byte) ((LINES * CELL_HEIGHT) >> 8);
        body[7] = (byte) (LINES * CELL_HEIGHT);

        return body;
    }
}
