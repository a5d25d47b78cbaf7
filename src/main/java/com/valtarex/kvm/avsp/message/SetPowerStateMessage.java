package com.valtarex.kvm.avsp.message;

import java.io.DataOutputStream;
import java.io.IOException;

/** Sets the power state of a server. Body: server id (string), power state (uint32). */
public class SetPowerStateMessage extends AvspPacket {

	protected String m_serverId = "";
	protected int m_powerState;

	public SetPowerStateMessage() {
		super(SET_POWER_STATE);
	}

	public void setServerId(String serverId) {
		m_serverId = serverId;
	}

	/** @param powerState the power state, a Number or its text */
	public void setKVMMessagePowerState(Object powerState) {
		m_powerState = toInt(powerState);
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeUTF(m_serverId);
		out.writeInt(m_powerState);
	}
}
