package com.valtarex.kvm.avsp;

import static org.junit.jupiter.api.Assertions.*;

import com.valtarex.kvm.avsp.message.AvspPacket;
import com.valtarex.kvm.base.VideoDecoderSession;
import com.valtarex.kvm.base.VideoPacket;
import com.valtarex.kvm.base.protocol.KvmPacket;
import com.valtarex.stubs.TextScreen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

class TextModeTest {

	static void write(DataOutputStream out, int type, byte[] body) throws Exception {
		out.writeShort(type);
		out.writeShort(body.length);
		out.write(body);
	}

	@Test
	void textScreenIsDrawnInItsFontAndPalette() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int[] palette = TextScreen.palette();
		write(out, AvspPacket.TEXT_MODE_FONT, TextScreen.fontBody(TextScreen.fontTable()));
		write(out, AvspPacket.TEXT_MODE_PALETTE, TextScreen.paletteBody(palette));
		// 'A' at line 1, column 2, white (15) on blue (1); the screen comes in two packets
		for (byte[] body : TextScreen.screen(TextScreen.cells(new String[] { "", "  A" }, 0x1F), 0, 3000)) {
			write(out, AvspPacket.TEXT_MODE_VIDEO, body);
		}

		AvspKvmSession session = new AvspKvmSession(null);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		KvmPacket packet;
		VideoPacket last = null;
		while ((packet = session.m_videoStreamPacketReceiver.receive(in, null, false)) != null) {
			session.m_responseHandler.processPacket(packet);
			if (packet instanceof VideoPacket) {
				last = (VideoPacket) packet;
			}
		}

		VideoDecoderSession vds = session.getVideoDecoderSession();
		vds.getNextPacket();
		for (;;) {
			if (vds.getActiveDecoder().nextStep() == -4) {
				if (vds.getCurrentVideoPacket() == last) {
					break;
				}
				vds.getNextPacket();
			}
		}

		assertEquals("textmode", session.getVideoModel().getProperty("mode", null));
		int[] pixels = (int[]) session.getVideoModel().getPixelData();
		int cell = 16 * 640 + 2 * 8;
		// the glyph's top row " ### " is drawn on scan lines 1 and 2, one column in
		for (int x = 0; x < 8; x++) {
			int colour = (x >= 2 && x <= 4) ? palette[15] : palette[1];
			assertEquals(palette[1], pixels[cell + x], "scan line 0, column " + x);
			assertEquals(colour, pixels[cell + 640 + x], "scan line 1, column " + x);
			assertEquals(colour, pixels[cell + 2 * 640 + x], "scan line 2, column " + x);
		}
	}
}
