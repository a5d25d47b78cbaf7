package com.valtarex.kvm.avsp;

import com.valtarex.kvm.avsp.message.KeyPacket;
import com.valtarex.kvm.base.VirtualKeyboard;
import com.valtarex.kvm.base.protocol.PacketManager;

import java.io.IOException;

/** Sends the keys of an AVSP session as key packets on the control connection. */
public class AvspVirtualKeyboard implements VirtualKeyboard {

	protected AvspKvmSession m_session;

	public AvspVirtualKeyboard(AvspKvmSession session) {
		m_session = session;
	}

	public void sendRawKeyPressed(int usbCode) throws IOException {
		send(new KeyPacket(usbCode, true));
	}

	public void sendRawKeyReleased(int usbCode) throws IOException {
		send(new KeyPacket(usbCode, false));
	}

	/** Sends the packet unless the session is not connected. */
	protected void send(KeyPacket packet) {
		PacketManager mgr = m_session.getRequestManager();
		if (mgr != null) {
			mgr.sendRequest(packet);
		}
	}
}
