package com.valtarex.kvm.avsp.message;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Asks the user to accept or reject a certificate; answered by CertificateResponseMessage. Body: count (uint16), then
 * each field as name and value (strings).
 */
public class ValidateCertificateMessage extends AvspPacket {

	protected HashMap m_fields;

	public ValidateCertificateMessage() {
		super(VALIDATE_CERTIFICATE);
	}

	protected void readBody(DataInputStream in, int length) throws IOException {
		int count = in.readUnsignedShort();
		m_fields = new HashMap();
		for (int i = 0; i < count; i++) {
			String name = in.readUTF();
			m_fields.put(name, in.readUTF());
		}
	}

	/** @return the certificate fields by name */
	public HashMap getFields() {
		return m_fields;
	}
}
