package com.valtarex.kvm.avsp.message;

/** Sets the pixel noise threshold. Body: value (uint32). */
public class SetNoiseThresholdMessage extends IntegerValueMessage {

	public SetNoiseThresholdMessage(int value) {
		super(SET_NOISE_THRESHOLD, value);
	}
}
