/*
 * Framing of AVSP packets, on both connections and in both directions, big-endian:
 *
 *   type (uint16) | body length (uint16) | body
 *
 * The types are the constants in AvspPacket: 0x01-0x1F go from the client to the appliance, 0x81 and up from the
 * appliance to the client. Strings in a body are DataOutputStream.writeUTF strings (uint16 length, then UTF-8).
 *
 * Video, type DVC_VIDEO (0x82), on the video connection: the body is DVCCapturePacket's 16-byte header followed by
 * the DVC data, so a packet carries at most 65535 - 16 data bytes and DVCCapturePacket.getPacketLength() (data + 4 +
 * 16) is the whole packet. The header: magic DE AD BE EF, capture time (uint32), width (uint16), height (uint16),
 * flags (uint8: 1 BOF, 2 EOF, 4 reference frame), data type (uint8: 0 DVC15, 1 DVC7, 2 DVC7 grey), 2 unused bytes.
 * The packet is taken from the session's VideoPacketFactory; ResponseHandler acknowledges every VideoPacket and
 * pushes it to the video decoder session.
 *
 * Text mode, types TEXT_MODE_VIDEO (0x90), TEXT_MODE_PALETTE (0x91) and TEXT_MODE_FONT (0x92): the bodies are the
 * text mode classes' own; each class extends AvspPacket, has a constructor without arguments and reads its body in
 * readBody. A message that is a VideoPacket is taken from the VideoPacketFactory like the DVC packets.
 */
package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.protocol.AbstractKvmPacket;
import com.valtarex.kvm.base.protocol.KvmPacket;
import com.valtarex.kvm.dvc7.DVCCapturePacket;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads AVSP packets from a stream, one per call to receive.
 */
public class PacketReceiver {

	/** The session whose packets are read. */
	protected KvmSession m_session;

	/** Format of a session log file read back; 1, the framing above, is the only one known. */
	protected int m_inputFormat = 1;

	protected byte[] m_header = new byte[AvspPacket.HEADER_LENGTH];

	protected byte[] m_body = new byte[AvspPacket.MAX_BODY_LENGTH];

	public PacketReceiver(KvmSession session) {
		m_session = session;
	}

	/**
	 * Sets the format of the input, read from the header of a session log file.
	 */
	public void setInputFormat(int inputFormat) {
		m_inputFormat = inputFormat;
	}

	/**
	 * Reads the next packet. Packets of unknown type are skipped.
	 * 
	 * @param in
	 *        the stream to read
	 * @param log
	 *        if not null, the bytes of each packet read are copied to it
	 * @param isControlStream
	 *        true for the control connection, false for the video connection
	 * @return the packet, or null at the end of the stream
	 */
	public KvmPacket receive(DataInputStream in, OutputStream log, boolean isControlStream) throws IOException {
		while (true) {
			int first = in.read();
			if (first < 0) {
				return null;
			}
			int type;
			int length;
			try {
				m_header[0] = (byte) first;
				in.readFully(m_header, 1, AvspPacket.HEADER_LENGTH - 1);
				type = AbstractKvmPacket.getShort(m_header, 0);
				length = AbstractKvmPacket.getShort(m_header, 2);
				in.readFully(m_body, 0, length);
			} catch (EOFException e) {
				return null;
			}

			if (log != null) {
				// both connections may log to the same stream
				synchronized (log) {
					log.write(m_header);
					log.write(m_body, 0, length);
				}
			}

			KvmPacket packet = newPacket(type, length);
			if (packet != null) {
				return packet;
			}
			m_session.getDebugLog().println(" AVSP: skipped packet type 0x" + Integer.toHexString(type) + " of length " + length + (isControlStream ? " (control)." : " (video)."));
		}
	}

	/**
	 * @return the packet of the given type set from m_body, or null if the type is unknown
	 */
	protected KvmPacket newPacket(int type, int length) {
		if (type == AvspPacket.DVC_VIDEO) {
			if (length < DVCCapturePacket.HEADER_LENGTH) {
				return null;
			}
			DVCCapturePacket packet = (DVCCapturePacket) m_session.getVideoPacketFactory().newVideoPacket(DVCCapturePacket.class);
			byte[] header = new byte[DVCCapturePacket.HEADER_LENGTH];
			System.arraycopy(m_body, 0, header, 0, header.length);
			int size = length - header.length;
			System.arraycopy(m_body, header.length, m_body, 0, size);
			packet.setData(header, m_body, size);
			return packet;
		}

		AvspPacket packet;
		switch (type) {
		case AvspPacket.USER_LOGIN_RESPONSE:
			packet = new UserLoginResponse();
			break;
		case AvspPacket.KEYBOARD_LED_STATE:
			packet = new KeyboardLEDMessage();
			break;
		case AvspPacket.SHARING_REQUEST:
			packet = new SharingRequestMessage();
			break;
		case AvspPacket.SHARING_CANCEL:
			packet = new SharingCancelMessage();
			break;
		case AvspPacket.DISCONNECT_PENDING:
			packet = new DisconnectPendingMessage();
			break;
		case AvspPacket.SHARED_USERS:
			packet = new SharedUsersMessage();
			break;
		case AvspPacket.VIEW_ONLY:
			packet = new ViewOnlyMessage();
			break;
		case AvspPacket.TEMPORARY_CREDENTIALS:
			packet = new TemporaryCredentialsMessage();
			break;
		case AvspPacket.VALIDATE_CERTIFICATE:
			packet = new ValidateCertificateMessage();
			break;
		case AvspPacket.SERVER_DISCONNECT:
			packet = new ServerDisconnectMessage();
			break;
		case AvspPacket.TEXT_MODE_VIDEO:
			packet = (AvspPacket) m_session.getVideoPacketFactory().newVideoPacket(TextModeVideoMessage.class);
			break;
		case AvspPacket.TEXT_MODE_PALETTE:
			packet = new TextModePaletteMessage();
			break;
		case AvspPacket.TEXT_MODE_FONT:
			packet = new TextModeFontMessage();
			break;
		default:
			return null;
		}
		packet.setData(m_header, m_body, length);
		return packet;
	}
}
