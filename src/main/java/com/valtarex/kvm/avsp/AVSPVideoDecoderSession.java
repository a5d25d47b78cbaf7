package com.valtarex.kvm.avsp;

import com.valtarex.kvm.avsp.message.TextModeVideoMessage;
import com.valtarex.kvm.base.DefaultVideoDecoderSession;
import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.VideoDecoder;
import com.valtarex.kvm.base.VideoModel;
import com.valtarex.kvm.base.VideoPacket;
import com.valtarex.kvm.dvc7.DVCCapturePacket;
import com.valtarex.kvm.dvc7.DVCVideoPacket;
import com.valtarex.kvm.dvc7.Dvc15PacketDecoder;
import com.valtarex.kvm.dvc7.Dvc7GrayToRGBDecoder;
import com.valtarex.kvm.dvc7.Dvc7ToRGBDecoder;

/**
 * The AVSP video decoder session: hands each packet to the decoder of its kind, a DVC decoder by the DVC type in the
 * packet header or the text mode decoder for text mode messages, and switches the video model between graphics and
 * text mode.
 */
public class AVSPVideoDecoderSession extends DefaultVideoDecoderSession {

	/** True once a text mode frame has started after the switch to text mode. */
	protected boolean m_textFrameStarted = false;

	public AVSPVideoDecoderSession(KvmSession kvmSession) {
		super(kvmSession);
	}

	/**
	 * Takes the next packet and sets up the decoder for it, which becomes the active decoder.
	 */
	public void getNextPacket() {
		super.getNextPacket();

		VideoPacket packet = getCurrentVideoPacket();
		VideoDecoder decoder = getDecoderFor(packet);
		if (packet == null || decoder == null) {
			return;
		}

		VideoModel model = m_kvmSession.getVideoModel();
		if (m_textFrameStarted) {
			// the text mode decoder has seen the new mode
			model.setProperty("modechanged", Boolean.FALSE);
			m_textFrameStarted = false;
		}

		boolean bof = false;
		boolean eof = false;
		if (packet instanceof TextModeVideoMessage) {
			bof = ((TextModeVideoMessage) packet).isBOF();
			eof = ((TextModeVideoMessage) packet).isEOF();
		} else if (packet instanceof DVCVideoPacket) {
			bof = ((DVCVideoPacket) packet).getIsBOF();
			eof = ((DVCVideoPacket) packet).getIsEOF();
		}

		if (decoder != m_activeDecoder) {
			// the decoder left behind drops the frame it was in
			m_activeDecoder.setupForNewPacket(packet, true, false);
			if ((decoder instanceof TextModeDecoder) != (m_activeDecoder instanceof TextModeDecoder)) {
				setTextMode(decoder instanceof TextModeDecoder);
			}
			m_activeDecoder = decoder;
		}

		if (decoder instanceof TextModeDecoder && bof) {
			m_textFrameStarted = true;
		}

		decoder.setupForNewPacket(packet, bof, bof && eof);
	}

	/**
	 * @return the decoder for the packet, the active decoder for a packet of another kind
	 */
	protected VideoDecoder getDecoderFor(VideoPacket packet) {
		Class decoderClass;
		if (packet instanceof TextModeVideoMessage) {
			decoderClass = TextModeDecoder.class;
		} else if (packet instanceof DVCCapturePacket) {
			int dataType = ((DVCCapturePacket) packet).getDataType();
			if (dataType == DVCCapturePacket.DVC7) {
				decoderClass = Dvc7ToRGBDecoder.class;
			} else if (dataType == DVCCapturePacket.DVC7_GREY) {
				decoderClass = Dvc7GrayToRGBDecoder.class;
			} else {
				decoderClass = Dvc15PacketDecoder.class;
			}
		} else {
			return m_activeDecoder;
		}

		for (int i = 0; i < getDecoderCount(); i++) {
			if (decoderClass.isInstance(getDecoderAt(i))) {
				return getDecoderAt(i);
			}
		}
		return m_activeDecoder;
	}

	/**
	 * Switches the text mode decoder and the video model's "mode" property between text and graphics mode, and marks
	 * the mode as changed.
	 */
	protected void setTextMode(boolean textMode) {
		for (int i = 0; i < getDecoderCount(); i++) {
			if (getDecoderAt(i) instanceof TextModeDecoder) {
				((TextModeDecoder) getDecoderAt(i)).setMode(textMode ? TextModeDecoder.TEXT_MODE : TextModeDecoder.GRAPHICS_MODE);
			}
		}

		VideoModel model = m_kvmSession.getVideoModel();
		model.setProperty("modechanged", Boolean.TRUE);
		model.setProperty("mode", textMode ? "textmode" : "graphicsmode");
	}
}
