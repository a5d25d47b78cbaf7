package com.valtarex.kvm.avsp.message;

import java.io.DataOutputStream;
import java.io.IOException;

/** A packet whose body is one value (uint32). */
abstract class IntegerValueMessage extends AvspPacket {

	protected int m_value;

	protected IntegerValueMessage(int packetId, int value) {
		super(packetId);
		m_value = value;
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(m_value);
	}
}
