package com.valtarex.kvm.avsp.message;

import java.io.DataOutputStream;
import java.io.IOException;

/** Turns the sending of video on or off. Body: enabled (uint8, 1 or 0). */
public class VideoEnableRequest extends AvspPacket {

	protected boolean m_enable;

	public VideoEnableRequest(boolean enable) {
		super(VIDEO_ENABLE_REQUEST);
		m_enable = enable;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeByte(m_enable ? 1 : 0);
	}
}
