package com.valtarex.kvm.avsp;

import com.valtarex.kvm.avsp.message.MousePacket;
import com.valtarex.kvm.base.VirtualMouse;
import com.valtarex.kvm.base.protocol.MousePacketManager;

import java.io.IOException;

/** Sends the mouse reports of an AVSP session through the session's mouse packet manager. */
public class AvspVirtualMouse implements VirtualMouse {

	protected AvspKvmSession m_session;

	public AvspVirtualMouse(AvspKvmSession session) {
		m_session = session;
	}

	public void sendMouseReport(int buttons, int dx, int dy, int wheel) throws IOException {
		MousePacketManager mgr = m_session.getMouseRequestManager();
		if (mgr != null) {
			mgr.sendRequest(new MousePacket(buttons, dx, dy, wheel));
			m_session.setMouseButtonState(buttons);
		}
	}
}
