package com.valtarex.kvm.avsp.message;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The appliance's answer to a login. Body: status (uint8, one of the constants), view only (uint8, 1 or 0), appliance
 * random (uint32) used to join the video connection.
 */
public class UserLoginResponse extends AvspPacket {

	public static final int SUCCESS = 0;
	public static final int BAD_LOGIN = 1;
	public static final int IN_USE = 2;
	public static final int ACCESS_DENIED = 3;

	protected int m_status;
	protected boolean m_viewOnly;
	protected int m_applianceRandom;

	public UserLoginResponse() {
		super(USER_LOGIN_RESPONSE);
	}

	protected void readBody(DataInputStream in, int length) throws IOException {
		m_status = in.readUnsignedByte();
		m_viewOnly = in.readUnsignedByte() != 0;
		m_applianceRandom = in.readInt();
	}

	public int getStatus() {
		return m_status;
	}

	public boolean isViewOnly() {
		return m_viewOnly;
	}

	public int getApplianceRandom() {
		return m_applianceRandom;
	}
}
