package com.valtarex.kvm.avsp.message;

/** Keeps the session open; sent every 10 seconds. No body. */
public class KeepAliveRequest extends AvspPacket {

	public KeepAliveRequest() {
		super(KEEP_ALIVE_REQUEST);
	}
}
