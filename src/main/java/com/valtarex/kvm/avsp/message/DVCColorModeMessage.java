package com.valtarex.kvm.avsp.message;

import java.io.DataOutputStream;
import java.io.IOException;

/** Sets the colour mode of the video. Body: colour (uint8, 1) or grey (0), colour depth in bits (uint8). */
public class DVCColorModeMessage extends AvspPacket {

	protected boolean m_colorEnabled;
	protected int m_colorDepth;

	public DVCColorModeMessage() {
		super(DVC_COLOR_MODE);
	}

	public void setColorEnabled(boolean colorEnabled) {
		m_colorEnabled = colorEnabled;
	}

	public void setColorDepth(int colorDepth) {
		m_colorDepth = colorDepth;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeByte(m_colorEnabled ? 1 : 0);
		out.writeByte(m_colorDepth);
	}
}
