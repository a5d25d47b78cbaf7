package com.valtarex.kvm.avsp.message;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The appliance ends the session. Body: reason (uint8): 0 administrator, 1 idle timeout, 2 reboot pending, 3 upgrade
 * pending, 4 preempted by the local user, 5 last active user gone, 6 primary user gone to exclusive mode.
 */
public class ServerDisconnectMessage extends AvspPacket {

	protected int m_reason;

	public ServerDisconnectMessage() {
		super(SERVER_DISCONNECT);
	}

	protected void readBody(DataInputStream in, int length) throws IOException {
		m_reason = in.readUnsignedByte();
	}

	public int getReason() {
		return m_reason;
	}
}
