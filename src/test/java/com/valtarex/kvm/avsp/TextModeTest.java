package com.valtarex.kvm.avsp;

import static org.junit.jupiter.api.Assertions.*;

import com.valtarex.kvm.avsp.message.AvspPacket;
import com.valtarex.kvm.base.TiledIntegerBasedVideoModel;
import com.valtarex.kvm.base.VideoDecoderSession;
import com.valtarex.kvm.base.VideoPacket;
import com.valtarex.kvm.base.protocol.KvmPacket;
import com.valtarex.stubs.TextScreen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class TextModeTest {

	static void write(DataOutputStream out, int type, byte[] body) throws Exception {
		out.writeShort(type);
		out.writeShort(body.length);
		out.write(body);
	}

	/** The session's handler and decoders take the screen's messages, after the font and palette if font is set. */
	static void decode(AvspKvmSession session, boolean font, List<byte[]> screen) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		if (font) {
			write(out, AvspPacket.TEXT_MODE_FONT, TextScreen.fontBody(TextScreen.fontTable()));
			write(out, AvspPacket.TEXT_MODE_PALETTE, TextScreen.paletteBody(TextScreen.palette()));
		}
		for (byte[] body : screen) {
			write(out, AvspPacket.TEXT_MODE_VIDEO, body);
		}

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
	}

	/** A session whose text mode decoder draws into the model. */
	static AvspKvmSession session(TiledIntegerBasedVideoModel model) {
		AvspKvmSession session = new AvspKvmSession(null);
		session.setVideoModel(model);
		session.getTextModeDecoder().setVideoModel(model);
		return session;
	}

	@Test
	void textScreenIsDrawnInItsFontAndPalette() throws Exception {
		int[] palette = TextScreen.palette();
		AvspKvmSession session = new AvspKvmSession(null);
		// 'A' at line 1, column 2, white (15) on blue (1); the screen comes in two packets
		decode(session, true, TextScreen.screen(TextScreen.cells(new String[] { "", "  A" }, 0x1F), 0, 3000));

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

	/** A cursor whose first scan line is past its last one, as a hidden cursor has, draws nothing. */
	@Test
	void hiddenCursorLeavesItsCell() throws Exception {
		List<byte[]> screen = TextScreen.screen(TextScreen.cells(new String[0], 0x1F), 0, 4096);
		byte[] last = screen.get(screen.size() - 1);
		last[last.length - 2] = 0x20;
		last[last.length - 1] = 0x0F;
		AvspKvmSession session = new AvspKvmSession(null);
		decode(session, true, screen);

		int[] pixels = (int[]) session.getVideoModel().getPixelData();
		assertEquals(TextScreen.palette()[1], pixels[15 * 640], "cursor cell, bottom scan line");
	}

	/** The cursor blinking in cell 0 while the decoder draws the cell at line 1, column 2. */
	@Test
	void blinkingCursorDoesNotDrawIntoTheCellBeingDecoded() throws Exception {
		final int red = TextScreen.palette()[4];
		final Thread decoder = Thread.currentThread();
		AvspKvmSession session = session(new TiledIntegerBasedVideoModel() {
			public void setTile(int x, int y, int width, int height, int[] pixels) {
				if (Thread.currentThread() == decoder && pixels[0] == red) {
					try {
						Thread.sleep(1000); // the cursor blinks meanwhile
					} catch (InterruptedException e) {
					}
				}
				super.setTile(x, y, width, height, pixels);
			}
		});
		byte[] cells = TextScreen.cells(new String[0], 0x1F);
		decode(session, true, TextScreen.screen(cells, 0, 4096));
		cells[(80 + 2) * 2] = 'A';
		cells[(80 + 2) * 2 + 1] = 0x4E; // yellow on red
		decode(session, false, TextScreen.screen(cells, 0, 4096));

		int[] pixels = (int[]) session.getVideoModel().getPixelData();
		assertEquals(red, pixels[16 * 640 + 2 * 8], "line 1, column 2, scan line 0");
	}

	/** A cursor that cannot be drawn is not tried again at once, over and over. */
	@Test
	void failingCursorIsNotRetriedWithoutPause() throws Exception {
		final Thread decoder = Thread.currentThread();
		final AtomicInteger tries = new AtomicInteger();
		AvspKvmSession session = session(new TiledIntegerBasedVideoModel() {
			public void setTile(int x, int y, int width, int height, int[] pixels) {
				if (Thread.currentThread() != decoder) {
					tries.incrementAndGet();
					throw new IllegalStateException("no tile");
				}
				super.setTile(x, y, width, height, pixels);
			}
		});
		decode(session, true, TextScreen.screen(TextScreen.cells(new String[0], 0x1F), 0, 4096));
		Thread.sleep(1000);
		session.getTextModeDecoder().shutDown();
		assertTrue(tries.get() <= 4, tries + " tries in 1 s");
	}
}
