package com.valtarex.kvm.avsp.message;

/** Sets the video contrast. Body: value (uint32). */
public class SetVideoContrastMessage extends IntegerValueMessage {

	public SetVideoContrastMessage(int value) {
		super(SET_VIDEO_CONTRAST, value);
	}
}
