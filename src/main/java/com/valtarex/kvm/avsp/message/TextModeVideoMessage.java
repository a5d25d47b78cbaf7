package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.base.VideoPacket;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A part of a text mode screen, or the cursor alone. Body: flags (uint8: 1 BOF, 2 EOF, 4 cursor only, 8 blank, 0x10
 * blinking, 0x20 line graphics), underline row (uint8, from 1), line count (uint8), column count (uint8), width and
 * height in pixels (uint16 each), then the data: (character, attribute) pairs row by row. The data of a cursor message,
 * and of the last packet of a screen when it runs past the cells, ends with the cursor: position (uint16), first and
 * last scan line (uint8 each).
 */
public class TextModeVideoMessage extends AvspPacket implements VideoPacket {

	/** Length of the body before the data. */
	public static final int TEXT_HEADER_LENGTH = 8;

	protected int m_flags;
	protected int m_underlineRow;
	protected int m_lineCount;
	protected int m_columnCount;
	protected int m_width;
	protected int m_height;

	protected byte[] m_videoData = new byte[0];
	protected int m_videoDataLength;

	public TextModeVideoMessage() {
		super(TEXT_MODE_VIDEO);
	}

	protected void readBody(DataInputStream in, int length) throws IOException {
		m_flags = in.readUnsignedByte();
		m_underlineRow = in.readUnsignedByte();
		m_lineCount = in.readUnsignedByte();
		m_columnCount = in.readUnsignedByte();
		m_width = in.readUnsignedShort();
		m_height = in.readUnsignedShort();
		m_videoDataLength = length - TEXT_HEADER_LENGTH;
		if (m_videoData.length < m_videoDataLength) {
			m_videoData = new byte[m_videoDataLength];
		}
		in.readFully(m_videoData, 0, m_videoDataLength);
	}

	public boolean isBOF() {
		return (m_flags & 0x01) != 0;
	}

	public boolean isEOF() {
		return (m_flags & 0x02) != 0;
	}

	public boolean isCursorMessage() {
		return (m_flags & 0x04) != 0;
	}

	public boolean isBlankMessage() {
		return (m_flags & 0x08) != 0;
	}

	public boolean isBlinking() {
		return (m_flags & 0x10) != 0;
	}

	public boolean isLineGraphics() {
		return (m_flags & 0x20) != 0;
	}

	public int getUnderlineRow() {
		return m_underlineRow;
	}

	public int getLineCount() {
		return m_lineCount;
	}

	public int getColumnCount() {
		return m_columnCount;
	}

	public int getWidth() {
		return m_width;
	}

	public int getHeight() {
		return m_height;
	}

	/** @return the cursor position from the last 4 bytes of the data */
	public int getCursorPosition() {
		return ((m_videoData[m_videoDataLength - 4] & 0xFF) << 8) | (m_videoData[m_videoDataLength - 3] & 0xFF);
	}

	public int getFirstScanLine() {
		return m_videoData[m_videoDataLength - 2] & 0xFF;
	}

	public int getLastScanLine() {
		return m_videoData[m_videoDataLength - 1] & 0xFF;
	}

	public byte[] getVideoData() {
		return m_videoData;
	}

	public int getVideoDataLength() {
		return m_videoDataLength;
	}
}
