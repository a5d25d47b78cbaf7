package com.valtarex.kvm.avsp.message;

/** Asks for a temporary user name and password. No body. */
public class RequestCredentialsMessage extends AvspPacket {

	public RequestCredentialsMessage() {
		super(REQUEST_CREDENTIALS);
	}
}
