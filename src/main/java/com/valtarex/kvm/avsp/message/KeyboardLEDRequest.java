package com.valtarex.kvm.avsp.message;

/** Asks for the state of the keyboard LEDs. No body. */
public class KeyboardLEDRequest extends AvspPacket {

	public KeyboardLEDRequest() {
		super(KEYBOARD_LED_REQUEST);
	}
}
