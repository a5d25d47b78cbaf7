package com.valtarex.kvm.avsp.message;

/** Asks for the list of available servers. No body. */
public class GetAvailableServersMessage extends AvspPacket {

	public GetAvailableServersMessage() {
		super(GET_AVAILABLE_SERVERS);
	}
}
