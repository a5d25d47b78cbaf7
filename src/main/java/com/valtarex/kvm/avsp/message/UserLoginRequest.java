package com.valtarex.kvm.avsp.message;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Logs the user in to a target port. Body: protocol version (uint8, 1 or 2), share mode (uint8), port id (uint16),
 * channel id (uint16), client random (uint32), user name, password and RIP id (strings; the RIP id is empty unless
 * set).
 */
public class UserLoginRequest extends AvspPacket {

	protected boolean m_protocolV2;
	protected String m_userName = "";
	protected String m_password = "";
	protected String m_ripId = "";
	protected int m_shareMode;
	protected int m_portId;
	protected int m_channelId;
	protected int m_clientRandom;

	/**
	 * @param protocolV2
	 *        true to log in with version 2 of the protocol, false for version 1
	 */
	public UserLoginRequest(boolean protocolV2) {
		super(USER_LOGIN_REQUEST);
		m_protocolV2 = protocolV2;
	}

	public void setCredentials(String userName, String password) {
		m_userName = (userName == null) ? "" : userName;
		m_password = (password == null) ? "" : password;
	}

	/** @param shareMode 1 to join a session already in use, 0 for a session of one's own */
	public void setShareMode(int shareMode) {
		m_shareMode = shareMode;
	}

	public void setRipId(String ripId) {
		m_ripId = (ripId == null) ? "" : ripId;
	}

	public void setPortId(int portId) {
		m_portId = portId;
	}

	public void setChannelId(int channelId) {
		m_channelId = channelId;
	}

	/** @param clientRandom the random number the video connection is later joined with */
	public void setClientRandom(int clientRandom) {
		m_clientRandom = clientRandom;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeByte(m_protocolV2 ? 2 : 1);
		out.writeByte(m_shareMode);
		out.writeShort(m_portId);
		out.writeShort(m_channelId);
		out.writeInt(m_clientRandom);
		out.writeUTF(m_userName);
		out.writeUTF(m_password);
		out.writeUTF(m_ripId);
	}
}
