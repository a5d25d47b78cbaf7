package com.valtarex.kvm.avsp.message;

import java.io.DataInputStream;
import java.io.IOException;

/** The session in a slot is about to be disconnected. Body: slot (uint32). */
public class DisconnectPendingMessage extends AvspPacket {

	protected int m_slot;

	public DisconnectPendingMessage() {
		super(DISCONNECT_PENDING);
	}

	protected void readBody(DataInputStream in, int length) throws IOException {
		m_slot = in.readInt();
	}

	public int getSlot() {
		return m_slot;
	}
}
