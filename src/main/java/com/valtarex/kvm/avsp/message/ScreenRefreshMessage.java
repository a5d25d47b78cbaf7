package com.valtarex.kvm.avsp.message;

/** Asks the target for a full frame. No body. */
public class ScreenRefreshMessage extends AvspPacket {

	public ScreenRefreshMessage() {
		super(SCREEN_REFRESH);
	}
}
