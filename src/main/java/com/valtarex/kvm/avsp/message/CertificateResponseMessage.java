package com.valtarex.kvm.avsp.message;

import java.io.DataOutputStream;
import java.io.IOException;

/** Answers a certificate validation request. Body: accepted (uint8, 1) or rejected (0). */
public class CertificateResponseMessage extends AvspPacket {

	protected boolean m_accepted;

	public CertificateResponseMessage(boolean accepted) {
		super(CERTIFICATE_RESPONSE);
		m_accepted = accepted;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeByte(m_accepted ? 1 : 0);
	}
}
