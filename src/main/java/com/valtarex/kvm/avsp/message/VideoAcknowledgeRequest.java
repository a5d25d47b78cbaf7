package com.valtarex.kvm.avsp.message;

import java.io.DataOutputStream;
import java.io.IOException;

/** Acknowledges video packets received. Body: number of packets (uint32). */
public class VideoAcknowledgeRequest extends AvspPacket {

	protected int m_ackCount;

	public VideoAcknowledgeRequest(int ackCount) {
		super(VIDEO_ACKNOWLEDGE_REQUEST);
		m_ackCount = ackCount;
	}

	public void setAckCount(int ackCount) {
		m_ackCount = ackCount;
	}

	/** Adds packets to a request that is not sent yet. */
	public void addToAckCount(int count) {
		m_ackCount += count;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(m_ackCount);
	}
}
