package com.valtarex.kvm.avsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.valtarex.stubs.ApplianceStandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The session against the appliance stand-in, over TLS with the project's java.security override. */
class AvspKvmSessionTest {

	ApplianceStandIn m_standIn;
	AvspKvmSession m_session;

	@BeforeEach
	void start() throws Exception {
		m_standIn = new ApplianceStandIn("admin", "secret", new PrintStream(new ByteArrayOutputStream()));
		m_standIn.start(0, 0);
	}

	@AfterEach
	void stop() throws Exception {
		if (m_session != null) {
			m_session.closeConnection();
		}
		m_standIn.stop();
	}

	/** Connects the way DefaultViewerMainController.startSession does and waits for the session state. */
	void login(String password, String state) throws Exception {
		m_session = new AvspKvmSession(null);
		m_session.setCredentials("admin", password);
		m_session.setPrimaryPort(m_standIn.getControlPort());
		m_session.setSecondaryPort(m_standIn.getVideoPort());
		m_session.setProtocolVersion(1);
		m_session.connectToPort("127.0.0.1", 1, 0, false, false);
		for (int i = 0; i < 100 && !state.equals(m_session.getStringProperty("SESSION_STATE")); i++) {
			Thread.sleep(100);
		}
		assertEquals(state, m_session.getStringProperty("SESSION_STATE"));
	}

	@Test
	void loginReachesRunningWithVideoJoined() throws Exception {
		login("secret", "RUNNING");
		assertNotNull(m_standIn.waitFor("video connection joined", 5000));
	}

	@Test
	void wrongPasswordIsBadLogin() throws Exception {
		login("wrong", "CONNECTION_LOGIN_FAILED");
		assertEquals("BAD_LOGIN", m_session.getStringProperty("LOGIN_REASON"));
	}

	@Test
	void keyArrivesAsSameUsbCode() throws Exception {
		login("secret", "RUNNING");
		m_session.getVirtualKeyboard().sendRawKeyPressed(0x04);
		m_session.getVirtualKeyboard().sendRawKeyReleased(0x04);
		assertNotNull(m_standIn.waitFor("key 0x04 press", 5000));
		assertNotNull(m_standIn.waitFor("key 0x04 release", 5000));
	}
}
