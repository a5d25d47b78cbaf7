package com.valtarex.kvm.avsp.message;

/** Asks for video scaled 1:1. No body. */
public class SetScaleModeOnetoOne extends AvspPacket {

	public SetScaleModeOnetoOne() {
		super(SET_SCALE_MODE_ONE_TO_ONE);
	}
}
