package com.valtarex.kvm.avsp.message;

import com.valtarex.kvm.base.protocol.AbstractKvmPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An AVSP packet: a 4-byte header of type (uint16) and body length (uint16), big-endian, then the body. The packet
 * length is the header plus the body. Strings in a body are written by DataOutputStream.writeUTF.
 */
public abstract class AvspPacket extends AbstractKvmPacket {

	public static final int HEADER_LENGTH = 4;

	/** Largest body a packet can carry. */
	public static final int MAX_BODY_LENGTH = 0xFFFF;

	// packet types sent by the client
	public static final int USER_LOGIN_REQUEST = 0x01;
	public static final int VIDEO_CHANNEL_AUTHENTICATION_REQUEST = 0x02;
	public static final int VIDEO_ACKNOWLEDGE_REQUEST = 0x03;
	public static final int KEEP_ALIVE_REQUEST = 0x04;
	public static final int VIDEO_ENABLE_REQUEST = 0x05;
	public static final int SET_DISPLAY_AREA_REQUEST = 0x06;
	public static final int SET_SCALE_MODE_ONE_TO_ONE = 0x07;
	public static final int SCREEN_REFRESH = 0x08;
	public static final int KEYBOARD_LED_REQUEST = 0x09;
	public static final int FOCUS_CONTROL = 0x0A;
	public static final int KEY = 0x0B;
	public static final int MOUSE = 0x0C;
	public static final int SET_MOUSE_ACCEL = 0x0D;
	public static final int MOUSE_ORIGIN = 0x0E;
	public static final int DVC_COLOR_MODE = 0x0F;
	public static final int SET_VIDEO_TRANSMIT_LIMIT = 0x10;
	public static final int SET_POWER_STATE = 0x11;
	public static final int SHARING_RESPONSE = 0x12;
	public static final int REQUEST_CREDENTIALS = 0x13;
	public static final int GET_AVAILABLE_SERVERS = 0x14;
	public static final int REQUEST_VIDEO_SETUP = 0x15;
	public static final int AUTO_VIDEO_ADJUST = 0x16;
	public static final int SET_FINE_ADJUST = 0x17;
	public static final int SET_NOISE_THRESHOLD = 0x18;
	public static final int SET_HORIZONTAL_POSITION = 0x19;
	public static final int SET_VERTICAL_POSITION = 0x1A;
	public static final int SET_VIDEO_CONTRAST = 0x1B;
	public static final int SET_VIDEO_BRIGHTNESS = 0x1C;
	public static final int SET_VIDEO_PRIORITY = 0x1D;
	public static final int TEST_PATTERN = 0x1E;
	public static final int CERTIFICATE_RESPONSE = 0x1F;

	// packet types sent by the appliance
	public static final int USER_LOGIN_RESPONSE = 0x81;
	public static final int DVC_VIDEO = 0x82;
	public static final int KEYBOARD_LED_STATE = 0x83;
	public static final int SHARING_REQUEST = 0x84;
	public static final int SHARING_CANCEL = 0x85;
	public static final int DISCONNECT_PENDING = 0x86;
	public static final int SHARED_USERS = 0x87;
	public static final int VIEW_ONLY = 0x88;
	public static final int TEMPORARY_CREDENTIALS = 0x89;
	public static final int VALIDATE_CERTIFICATE = 0x8A;
	public static final int SERVER_DISCONNECT = 0x8B;
	public static final int TEXT_MODE_VIDEO = 0x90;
	public static final int TEXT_MODE_PALETTE = 0x91;
	public static final int TEXT_MODE_FONT = 0x92;

	protected AvspPacket(int packetId) {
		m_packetId = packetId;
	}

	/**
	 * Writes the body; nothing here. Packets the client sends override it.
	 */
	protected void writeBody(DataOutputStream out) throws IOException {
	}

	/**
	 * Reads the body; nothing here. Packets the client receives override it.
	 * 
	 * @param length
	 *        the number of body bytes
	 */
	protected void readBody(DataInputStream in, int length) throws IOException {
	}

	/** @return the received body, or else the body as written by writeBody */
	public byte[] getPayload() {
		if (m_payload != null) {
			return m_payload;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			writeBody(new DataOutputStream(body));
		} catch (IOException e) {
			// not thrown by a byte array
		}
		return body.toByteArray();
	}

	/** Sets the packet from a received header and body and reads its fields from the body. */
	public void setData(byte[] header, byte[] payload, int size) {
		super.setData(header, payload, size);
		try {
			readBody(new DataInputStream(new ByteArrayInputStream(m_payload)), size);
		} catch (IOException e) {
			throw new IllegalArgumentException("Bad body for packet type 0x" + Integer.toHexString(m_packetId) + ": " + e.getMessage());
		}
	}

	public void writeTo(DataOutputStream out) throws IOException {
		byte[] body = getPayload();
		out.writeShort(m_packetId);
		out.writeShort(body.length);
		out.write(body);
	}

	/** @return the length of the packet, header included */
	public int getPacketLength() {
		return HEADER_LENGTH + getPayload().length;
	}

	public int getTotalLength() {
		return getPacketLength();
	}

	public String getDisplayString() {
		String name = getClass().getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/**
	 * @return the value as an int: a Number's int value, otherwise its text parsed
	 */
	static int toInt(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return Integer.parseInt(value.toString().trim());
	}
}
