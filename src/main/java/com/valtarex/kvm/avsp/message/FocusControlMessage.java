package com.valtarex.kvm.avsp.message;

import java.io.DataOutputStream;
import java.io.IOException;

/** Tells the target whether this client has the input focus. Body: focus (uint8, 1 or 0). */
public class FocusControlMessage extends AvspPacket {

	protected boolean m_hasFocus;

	public FocusControlMessage(boolean hasFocus) {
		super(FOCUS_CONTROL);
		m_hasFocus = hasFocus;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeByte(m_hasFocus ? 1 : 0);
	}
}
