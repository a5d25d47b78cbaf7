package com.valtarex.kvm.avsp.message;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A mouse report. Body: buttons held down (uint8, VirtualMouse BUTTON_ bits), motion right and down (int16 each),
 * wheel clicks (int8).
 */
public class MousePacket extends AvspPacket {

	protected int m_buttons;
	protected int m_dx;
	protected int m_dy;
	protected int m_wheel;

	public MousePacket(int buttons, int dx, int dy, int wheel) {
		super(MOUSE);
		m_buttons = buttons;
		m_dx = dx;
		m_dy = dy;
		m_wheel = wheel;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeByte(m_buttons);
		out.writeShort(m_dx);
		out.writeShort(m_dy);
		out.writeByte(m_wheel);
	}
}
