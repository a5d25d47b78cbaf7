package com.valtarex.kvm.avsp.message;

import java.io.DataInputStream;
import java.io.IOException;

/** The state of the target's keyboard LEDs. Body: LED bits (uint8: 1 Num Lock, 2 Caps Lock, 4 Scroll Lock). */
public class KeyboardLEDMessage extends AvspPacket {

	protected int m_leds;

	public KeyboardLEDMessage() {
		super(KEYBOARD_LED_STATE);
	}

	protected void readBody(DataInputStream in, int length) throws IOException {
		m_leds = in.readUnsignedByte();
	}

	public int getLEDs() {
		return m_leds;
	}
}
