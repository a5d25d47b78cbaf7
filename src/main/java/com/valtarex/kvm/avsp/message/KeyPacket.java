package com.valtarex.kvm.avsp.message;

import java.io.DataOutputStream;
import java.io.IOException;

/** A key pressed or released. Body: USB HID usage code (uint16), pressed (uint8, 1) or released (0). */
public class KeyPacket extends AvspPacket {

	protected int m_usbCode;
	protected boolean m_pressed;

	public KeyPacket(int usbCode, boolean pressed) {
		super(KEY);
		m_usbCode = usbCode;
		m_pressed = pressed;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeShort(m_usbCode);
		out.writeByte(m_pressed ? 1 : 0);
	}
}
