package com.valtarex.kvm.avsp.message;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Another user asks to share the session. Body: slot (uint32) that the answer names as its id, connection (uint32),
 * user name (string).
 */
public class SharingRequestMessage extends AvspPacket {

	protected int m_slot;
	protected int m_connection;
	protected String m_userName;

	public SharingRequestMessage() {
		super(SHARING_REQUEST);
	}

	protected void readBody(DataInputStream in, int length) throws IOException {
		m_slot = in.readInt();
		m_connection = in.readInt();
		m_userName = in.readUTF();
	}

	public int getSlot() {
		return m_slot;
	}

	public int getConnection() {
		return m_connection;
	}

	public String getUserName() {
		return m_userName;
	}
}
