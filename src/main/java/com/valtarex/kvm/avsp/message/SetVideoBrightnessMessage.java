package com.valtarex.kvm.avsp.message;

/** Sets the video brightness. Body: value (uint32). */
public class SetVideoBrightnessMessage extends IntegerValueMessage {

	public SetVideoBrightnessMessage(int value) {
		super(SET_VIDEO_BRIGHTNESS, value);
	}
}
