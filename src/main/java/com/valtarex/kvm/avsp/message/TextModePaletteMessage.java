package com.valtarex.kvm.avsp.message;

import java.io.DataInputStream;
import java.io.IOException;

/** The text mode palette. Body: the number of colours (uint8), then red, green and blue of each (uint8 each). */
public class TextModePaletteMessage extends AvspPacket {

	protected int[] m_palette;

	public TextModePaletteMessage() {
		super(TEXT_MODE_PALETTE);
	}

	protected void readBody(DataInputStream in, int length) throws IOException {
		m_palette = new int[in.readUnsignedByte()];
		for (int i = 0; i < m_palette.length; i++) {
			m_palette[i] = 0xFF000000 | (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
		}
	}

	/** @return the colours, ARGB */
	public int[] getPalette() {
		return m_palette;
	}
}
