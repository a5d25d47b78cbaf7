package com.valtarex.kvm.avsp.message;

/** Asks for the video setup values. No body. */
public class RequestVideoSetupMessage extends AvspPacket {

	public RequestVideoSetupMessage() {
		super(REQUEST_VIDEO_SETUP);
	}
}
