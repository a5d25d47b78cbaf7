package com.valtarex.kvm.avsp.message;

/** Sets the vertical video position. Body: value (uint32). */
public class SetVerticalPositionMessage extends IntegerValueMessage {

	public SetVerticalPositionMessage(int value) {
		super(SET_VERTICAL_POSITION, value);
	}
}
