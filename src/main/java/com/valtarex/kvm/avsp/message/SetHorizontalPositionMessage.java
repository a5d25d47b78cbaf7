package com.valtarex.kvm.avsp.message;

/** Sets the horizontal video position. Body: value (uint32). */
public class SetHorizontalPositionMessage extends IntegerValueMessage {

	public SetHorizontalPositionMessage(int value) {
		super(SET_HORIZONTAL_POSITION, value);
	}
}
