package com.valtarex.kvm.avsp.message;

/** Sets the video fine adjust. Body: value (uint32). */
public class SetFineAdjustMessage extends IntegerValueMessage {

	public SetFineAdjustMessage(int value) {
		super(SET_FINE_ADJUST, value);
	}
}
