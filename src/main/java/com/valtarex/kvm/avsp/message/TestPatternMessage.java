package com.valtarex.kvm.avsp.message;

import java.io.DataOutputStream;
import java.io.IOException;

/** Shows or hides the test pattern. Body: 1 to show, 0 to hide (uint8). */
public class TestPatternMessage extends AvspPacket {

	protected byte m_show;

	public TestPatternMessage(byte show) {
		super(TEST_PATTERN);
		m_show = show;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeByte(m_show);
	}
}
