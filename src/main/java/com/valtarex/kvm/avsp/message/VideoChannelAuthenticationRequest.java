package com.valtarex.kvm.avsp.message;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * First packet on the video connection; joins it to the logged in session. Body: client random (uint32), appliance
 * random (uint32).
 */
public class VideoChannelAuthenticationRequest extends AvspPacket {

	protected int m_clientRandom;
	protected int m_applianceRandom;

	public VideoChannelAuthenticationRequest() {
		super(VIDEO_CHANNEL_AUTHENTICATION_REQUEST);
	}

	/** @param clientRandom the random number sent in the login */
	public void setClientRandom(int clientRandom) {
		m_clientRandom = clientRandom;
	}

	/** @param applianceRandom the random number the appliance sent with the login response */
	public void setApplianceRandom(int applianceRandom) {
		m_applianceRandom = applianceRandom;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(m_clientRandom);
		out.writeInt(m_applianceRandom);
	}
}
