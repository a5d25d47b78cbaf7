package com.valtarex.kvm.avsp.message;

import java.io.DataOutputStream;
import java.io.IOException;

/** Sets the size of the client's display area. Body: width (uint16), height (uint16). */
public class SetDisplayAreaRequest extends AvspPacket {

	protected int m_width;
	protected int m_height;

	public SetDisplayAreaRequest(int width, int height) {
		super(SET_DISPLAY_AREA_REQUEST);
		m_width = width;
		m_height = height;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeShort(m_width);
		out.writeShort(m_height);
	}
}
