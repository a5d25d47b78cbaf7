package com.valtarex.kvm.avsp.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.kvm.avsp.AvspKvmSession;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.jupiter.api.Test;

class PacketReceiverTest {

	/** An unknown type is skipped, a known one is read from its body, a packet cut short ends the stream. */
	@Test
	void skipsUnknownReadsBodyAndEndsOnTruncatedPacket() throws Exception {
		byte[] stream = {
				0x00, 0x7F, 0x00, 0x02, 0x11, 0x22, // unknown type 0x7F, 2 body bytes
				0x00, (byte) 0x81, 0x00, 0x06, 0x02, 0x01, 0x12, 0x34, 0x56, 0x78, // login response: IN_USE, view only
				0x00, (byte) 0x88, 0x00, 0x01 }; // view only message without its body
		PacketReceiver receiver = new PacketReceiver(new AvspKvmSession(null));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(stream));

		UserLoginResponse response = (UserLoginResponse) receiver.receive(in, null, true);
		assertEquals(UserLoginResponse.IN_USE, response.getStatus());
		assertTrue(response.isViewOnly());
		assertEquals(0x12345678, response.getApplianceRandom());
		assertEquals(10, response.getTotalLength());
		assertNull(receiver.receive(in, null, true));
	}
}
