package com.valtarex.kvm.avsp;

import com.valtarex.kvm.base.VideoPacket;
import com.valtarex.kvm.base.VideoPacketFactory;

import java.util.ArrayList;

/**
 * Hands out the video packets of an AVSP session. Released packets are kept and handed out again for the same class.
 */
public class AVSPVideoPacketFactory implements VideoPacketFactory {

	protected AvspKvmSession m_session;

	/** Released packets waiting to be used again. */
	protected ArrayList m_freePackets = new ArrayList();

	public AVSPVideoPacketFactory(AvspKvmSession session) {
		m_session = session;
	}

	public VideoPacket newVideoPacket(Class packetClass) {
		synchronized (m_freePackets) {
			for (int i = 0; i < m_freePackets.size(); i++) {
				if (m_freePackets.get(i).getClass() == packetClass) {
					return (VideoPacket) m_freePackets.remove(i);
				}
			}
		}
		try {
			return (VideoPacket) packetClass.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot create video packet " + packetClass.getName() + ": " + e.getMessage());
		}
	}

	public void videoPacketReleased(VideoPacket packet) {
		if (packet != null) {
			synchronized (m_freePackets) {
				if (!m_freePackets.contains(packet)) {
					m_freePackets.add(packet);
				}
			}
		}
	}
}
