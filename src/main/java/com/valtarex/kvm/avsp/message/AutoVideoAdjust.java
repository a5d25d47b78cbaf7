package com.valtarex.kvm.avsp.message;

/** Asks the target to adjust its video by itself. No body. */
public class AutoVideoAdjust extends AvspPacket {

	public AutoVideoAdjust() {
		super(AUTO_VIDEO_ADJUST);
	}
}
