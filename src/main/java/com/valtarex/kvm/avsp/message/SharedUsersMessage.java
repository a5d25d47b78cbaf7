package com.valtarex.kvm.avsp.message;

import java.io.DataInputStream;
import java.io.IOException;

/** The users sharing the session. Body: count (uint16), then each user name (string). */
public class SharedUsersMessage extends AvspPacket {

	protected String[] m_userNames;

	public SharedUsersMessage() {
		super(SHARED_USERS);
	}

	protected void readBody(DataInputStream in, int length) throws IOException {
		m_userNames = new String[in.readUnsignedShort()];
		for (int i = 0; i < m_userNames.length; i++) {
			m_userNames[i] = in.readUTF();
		}
	}

	public String[] getUserNames() {
		return m_userNames;
	}
}
