package com.valtarex.kvm.avsp.message;

import java.io.DataInputStream;
import java.io.IOException;

/** A sharing request was withdrawn before it was answered. Body: slot (uint32), user name (string). */
public class SharingCancelMessage extends AvspPacket {

	protected int m_slot;
	protected String m_userName;

	public SharingCancelMessage() {
		super(SHARING_CANCEL);
	}

	protected void readBody(DataInputStream in, int length) throws IOException {
		m_slot = in.readInt();
		m_userName = in.readUTF();
	}

	public int getSlot() {
		return m_slot;
	}

	public String getUserName() {
		return m_userName;
	}
}
