package com.valtarex.kvm.avsp.message;

import java.io.DataInputStream;
import java.io.IOException;

/** A temporary user name and password, the answer to RequestCredentialsMessage. Body: user name, password (strings). */
public class TemporaryCredentialsMessage extends AvspPacket {

	protected String m_userName;
	protected String m_password;

	public TemporaryCredentialsMessage() {
		super(TEMPORARY_CREDENTIALS);
	}

	protected void readBody(DataInputStream in, int length) throws IOException {
		m_userName = in.readUTF();
		m_password = in.readUTF();
	}

	public String getUserName() {
		return m_userName;
	}

	public String getPassword() {
		return m_password;
	}
}
