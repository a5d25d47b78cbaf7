package com.valtarex.kvm.avsp.message;

/** Sets the mouse acceleration. Body: value (uint32). */
public class SetMouseAccelMessage extends IntegerValueMessage {

	public SetMouseAccelMessage(int value) {
		super(SET_MOUSE_ACCEL, value);
	}
}
