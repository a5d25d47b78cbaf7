package com.valtarex.kvm.avsp.message;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A text mode font table. Body: the table's index (uint8: 0 table A, 1 table B), the number of character sets in use
 * (uint8: 1 or 2), then the table: 256 glyphs of 32 bytes, one byte per scan line, leftmost pixel in the top bit.
 */
public class TextModeFontMessage extends AvspPacket {

	protected int m_tableIndex;
	protected int m_noCharSets;
	protected byte[] m_fontTable;

	public TextModeFontMessage() {
		super(TEXT_MODE_FONT);
	}

	protected void readBody(DataInputStream in, int length) throws IOException {
		m_tableIndex = in.readUnsignedByte();
		m_noCharSets = in.readUnsignedByte();
		m_fontTable = new byte[length - 2];
		in.readFully(m_fontTable);
	}

	public int getTableIndex() {
		return m_tableIndex;
	}

	public int getNoCharSets() {
		return m_noCharSets;
	}

	public byte[] getFontTable() {
		return m_fontTable;
	}
}
