package com.valtarex.kvm.avsp.message;

/** Asks the target to move its pointer to the origin. No body. */
public class MouseOriginPacket extends AvspPacket {

	public MouseOriginPacket() {
		super(MOUSE_ORIGIN);
	}
}
