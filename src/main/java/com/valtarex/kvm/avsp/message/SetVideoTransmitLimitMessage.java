package com.valtarex.kvm.avsp.message;

import java.io.DataOutputStream;
import java.io.IOException;

/** Limits the bandwidth the video may use. Body: limit (uint32). */
public class SetVideoTransmitLimitMessage extends AvspPacket {

	protected int m_limit;

	public SetVideoTransmitLimitMessage() {
		super(SET_VIDEO_TRANSMIT_LIMIT);
	}

	/** @param value the limit, a Number or its text */
	public void setKVMMessageValue(Object value) {
		m_limit = toInt(value);
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(m_limit);
	}
}
