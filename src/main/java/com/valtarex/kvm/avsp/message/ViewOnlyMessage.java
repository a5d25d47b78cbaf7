package com.valtarex.kvm.avsp.message;

import java.io.DataInputStream;
import java.io.IOException;

/** The session's access changed. Body: view only (uint8, 1) or full access (0). */
public class ViewOnlyMessage extends AvspPacket {

	protected boolean m_viewOnly;

	public ViewOnlyMessage() {
		super(VIEW_ONLY);
	}

	protected void readBody(DataInputStream in, int length) throws IOException {
		m_viewOnly = in.readUnsignedByte() != 0;
	}

	public boolean isViewOnly() {
		return m_viewOnly;
	}
}
