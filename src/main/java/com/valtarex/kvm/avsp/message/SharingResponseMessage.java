package com.valtarex.kvm.avsp.message;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Answers a sharing request. Body: id of the request (uint32), response (uint32: 0 rejected, 1 accepted with full
 * access, 2 accepted view only).
 */
public class SharingResponseMessage extends AvspPacket {

	public static final int REJECTED = 0;
	public static final int ACCEPTED = 1;
	public static final int ACCEPTED_VIEW_ONLY = 2;

	protected int m_id;
	protected int m_response;

	public SharingResponseMessage() {
		super(SHARING_RESPONSE);
	}

	public void setId(int id) {
		m_id = id;
	}

	public void setResponse(int response) {
		m_response = response;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(m_id);
		out.writeInt(m_response);
	}
}
