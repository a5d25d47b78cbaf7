package com.valtarex.kvm.avsp;

import com.valtarex.kvm.avsp.message.CertificateResponseMessage;
import com.valtarex.kvm.avsp.message.DisconnectPendingMessage;
import com.valtarex.kvm.avsp.message.KeyboardLEDMessage;
import com.valtarex.kvm.avsp.message.ServerDisconnectMessage;
import com.valtarex.kvm.avsp.message.SharedUsersMessage;
import com.valtarex.kvm.avsp.message.SharingCancelMessage;
import com.valtarex.kvm.avsp.message.SharingRequestMessage;
import com.valtarex.kvm.avsp.message.TemporaryCredentialsMessage;
import com.valtarex.kvm.avsp.message.TextModeFontMessage;
import com.valtarex.kvm.avsp.message.TextModePaletteMessage;
import com.valtarex.kvm.avsp.message.UserLoginResponse;
import com.valtarex.kvm.avsp.message.ValidateCertificateMessage;
import com.valtarex.kvm.avsp.message.ViewOnlyMessage;
import com.valtarex.kvm.base.VideoDecoderSession;
import com.valtarex.kvm.base.VideoPacket;
import com.valtarex.kvm.base.protocol.KvmPacket;
import com.valtarex.kvm.base.protocol.PacketManager;

import java.util.HashMap;
import java.util.Vector;

/**
 * Processes the packets an AVSP session receives on both connections. Runs on the receiving threads; what the
 * appliance reports is handed on as session properties, AVSP properties and calls on the session.
 */
public class ResponseHandler {

	/** Session property set to the reason (Integer, 0 to 6) the appliance gives when it ends the session. */
	public static final String DISCONNECT_REASON = "DISCONNECT_REASON";

	/** AVSP property set to the keyboard LED bits (Integer: 1 Num Lock, 2 Caps Lock, 4 Scroll Lock). */
	public static final String KEYBOARD_LEDS = "KEYBOARD_LEDS";

	/**
	 * Key in the VALIDATE_CERTIFICATE map under which a listener puts the user's answer, Boolean.TRUE to accept the
	 * certificate; no answer rejects it.
	 */
	public static final String CERTIFICATE_ACCEPTED = "ACCEPTED";

	protected AvspKvmSession m_session;

	public ResponseHandler(AvspKvmSession session) {
		m_session = session;
	}

	/**
	 * Processes a received packet.
	 */
	public void processPacket(KvmPacket packet) {
		if (packet instanceof VideoPacket) {
			m_session.notifyVideoPacketReceived();
			VideoDecoderSession decoderSession = m_session.getVideoDecoderSession();
			if (decoderSession != null) {
				decoderSession.pushPacket((VideoPacket) packet);
			}
		} else if (packet instanceof UserLoginResponse) {
			processLoginResponse((UserLoginResponse) packet);
		} else if (packet instanceof SharingRequestMessage) {
			SharingRequestMessage request = (SharingRequestMessage) packet;
			m_session.recivedSharingRequest(request.getSlot(), request.getConnection(), request.getUserName());
		} else if (packet instanceof SharingCancelMessage) {
			SharingCancelMessage cancel = (SharingCancelMessage) packet;
			if (m_session.m_sharingRequestHandler != null) {
				m_session.m_sharingRequestHandler.cancelSharingRequest(cancel.getSlot(), cancel.getUserName());
			}
		} else if (packet instanceof DisconnectPendingMessage) {
			if (m_session.m_sharingRequestHandler != null) {
				m_session.m_sharingRequestHandler.handleDisconnectPending(((DisconnectPendingMessage) packet).getSlot());
			}
		} else if (packet instanceof SharedUsersMessage) {
			// one row per user, each a Vector holding the user name
			String[] names = ((SharedUsersMessage) packet).getUserNames();
			Vector users = new Vector();
			for (int i = 0; i < names.length; i++) {
				Vector row = new Vector();
				row.add(names[i]);
				users.add(row);
			}
			m_session.setProperty(AvspKvmSession.SHARED_USRES, users);
		} else if (packet instanceof ViewOnlyMessage) {
			m_session.setProperty(AvspKvmSession.PROPERTY_VIEW_ONLY, Boolean.valueOf(((ViewOnlyMessage) packet).isViewOnly()));
		} else if (packet instanceof TemporaryCredentialsMessage) {
			TemporaryCredentialsMessage credentials = (TemporaryCredentialsMessage) packet;
			m_session.fireTemporaryCredentialsReceived(credentials.getUserName(), credentials.getPassword());
		} else if (packet instanceof ValidateCertificateMessage) {
			processValidateCertificate((ValidateCertificateMessage) packet);
		} else if (packet instanceof ServerDisconnectMessage) {
			m_session.setProperty(DISCONNECT_REASON, new Integer(((ServerDisconnectMessage) packet).getReason()));
		} else if (packet instanceof TextModePaletteMessage) {
			m_session.getTextModeDecoder().setColorPalette(((TextModePaletteMessage) packet).getPalette());
		} else if (packet instanceof TextModeFontMessage) {
			TextModeFontMessage font = (TextModeFontMessage) packet;
			m_session.getTextModeDecoder().getFontTablesContainer().setFontTable(font.getTableIndex(), font.getNoCharSets(), font.getFontTable());
		} else if (packet instanceof KeyboardLEDMessage) {
			m_session.setAVSPProperty(KEYBOARD_LEDS, new Integer(((KeyboardLEDMessage) packet).getLEDs()));
		} else {
			m_session.getDebugLog().println(" AVSP: no handler for " + packet.getDisplayString());
		}
	}

	/**
	 * On success joins the video connection, starts the video and the keep-alive and reports the access granted; on
	 * failure sets LOGIN_REASON and then SESSION_STATE to CONNECTION_LOGIN_FAILED.
	 */
	protected void processLoginResponse(UserLoginResponse response) {
		String reason;
		switch (response.getStatus()) {
		case UserLoginResponse.SUCCESS:
			m_session.setApplianceRandomNumber(response.getApplianceRandom());
			try {
				m_session.openVideoConnection();
				m_session.startVideo();
			} catch (Exception e) {
				m_session.getDebugLog().println(" AVSP: video connection failed: " + e.getMessage());
				m_session.setProperty("SESSION_STATE", "CONNECTION_FAILED");
				return;
			}
			m_session.startKeepAliveThread();
			m_session.setProperty(AvspKvmSession.PROPERTY_VIEW_ONLY, Boolean.valueOf(response.isViewOnly()));
			return;
		case UserLoginResponse.BAD_LOGIN:
			reason = "BAD_LOGIN";
			break;
		case UserLoginResponse.IN_USE:
			reason = "IN_USE";
			break;
		default:
			reason = "ACCESS_DENIED";
			break;
		}
		// cleared without an event first, so that a failed login after a failed login is also told
		m_session.silentSetProperty("LOGIN_REASON", null);
		m_session.silentSetProperty("SESSION_STATE", null);
		m_session.setProperty("LOGIN_REASON", reason);
		m_session.setProperty("SESSION_STATE", "CONNECTION_LOGIN_FAILED");
	}

	/**
	 * Sets VALIDATE_CERTIFICATE to the certificate fields. The listeners ask the user while the event is delivered and
	 * put the answer in the map; the answer is then sent to the appliance.
	 */
	protected void processValidateCertificate(ValidateCertificateMessage request) {
		HashMap fields = request.getFields();
		m_session.silentSetProperty("VALIDATE_CERTIFICATE", null);
		m_session.setProperty("VALIDATE_CERTIFICATE", fields);

		boolean accepted = Boolean.TRUE.equals(fields.get(CERTIFICATE_ACCEPTED));
		PacketManager mgr = m_session.getRequestManager();
		if (mgr != null) {
			mgr.sendRequest(new CertificateResponseMessage(accepted));
		}
	}
}
