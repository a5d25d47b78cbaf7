/*
 * Runs AvspKvmSession against an ApplianceStandIn that is started before each test and stopped
 * after it, and that accepts user admin with password secret. Tests cover the login outcome, key
 * delivery, the enabled cipher suites, the address the video connection goes to, and that
 * switching target over a RIP starts no second receiver thread.
 */
package com.valtarex.kvm.avsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.valtarex.stubs.ApplianceStandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The session against the appliance stand-in, over TLS with the project's java.security override. */
class AvspKvmSessionTest {

	ApplianceStandIn m_standIn;
	AvspKvmSession m_session;

	@BeforeEach
	void start() throws Exception {
		// Log output goes to a byte buffer that is never read, which keeps test output quiet.
		m_standIn = new ApplianceStandIn("admin", "secret", new PrintStream(new ByteArrayOutputStream()));
		m_standIn.start(0, 0);
	}

	@AfterEach
	void stop() throws Exception {
		// JUnit makes a new instance for each test, so m_session is null unless this test created
		// it.
		if (m_session != null) {
			m_session.closeConnection();
		}
		m_standIn.stop();
	}

	/** Connects the way DefaultViewerMainController.startSession does and waits for the session state. */
	void login(String password, String state) throws Exception {
		login(password, state, null);
	}

	/** The same through a RIP when rip is not null, the way startSession does for rip=. */
	void login(String password, String state, String rip) throws Exception {
		m_session = new AvspKvmSession(null);
		m_session.setCredentials("admin", password);
		m_session.setPrimaryPort(m_standIn.getControlPort());
		m_session.setSecondaryPort(m_standIn.getVideoPort());
		m_session.setProtocolVersion(1);
		if (rip != null) {
			m_session.connectToRip("127.0.0.1", rip, 0, false, false);
		} else {
			m_session.connectToPort("127.0.0.1", 1, 0, false, false);
		}
		// Polls SESSION_STATE up to 100 times, 100 ms apart (about 10 s), then the assertion
		// reports whatever state was reached.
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
		// The raw code is sent unchanged, and ApplianceStandIn must log the same code for both
		// press and release.
		m_session.getVirtualKeyboard().sendRawKeyPressed(0x04);
		m_session.getVirtualKeyboard().sendRawKeyReleased(0x04);
		assertNotNull(m_standIn.waitFor("key 0x04 press", 5000));
		assertNotNull(m_standIn.waitFor("key 0x04 release", 5000));
	}

	@Test
	void controlConnectionOffersNoAnonymousExportRc4NullOrDesSuite() throws Exception {
		login("secret", "RUNNING");
		for (String suite : ((SSLSocket) m_session.m_primarySocket).getEnabledCipherSuites()) {
			// Each enabled suite name is matched against the listed fragments; the name is the
			// assertion message, so a failure shows which suite matched.
			assertFalse(suite.matches(".*(_anon_|_EXPORT_|_RC4_|_NULL_|_DES_CBC_).*"), suite);
		}
	}

	@Test
	void videoConnectsToTheAddressConnectedTo() throws Exception {
		InetAddress address = InetAddress.getByName("127.0.0.2");
		try (ServerSocket control = new ServerSocket(0, 1, address); ServerSocket video = new ServerSocket(0, 1, address)) {
			// accept throws SocketTimeoutException after 5 s, which fails the test if no video
			// connection arrives there.
			video.setSoTimeout(5000);
			m_session = new AvspKvmSession(null);
			m_session.setPrimaryPort(control.getLocalPort());
			m_session.setSecondaryPort(video.getLocalPort());
			m_session.connect("127.0.0.2");
			m_session.openVideoConnection();
			video.accept().close();
		}
	}

	/** Switching the target on the RIP connection leaves its one reader reading the stream. */
	@Test
	void reconnectToRipStartsNoSecondReader() throws Exception {
		login("secret", "RUNNING", "rip1");
		// Receiver threads alive before the switch; any thread found afterwards but not before
		// would be a second reader.
		Set<Thread> before = readers();
		m_session.reconnectToRip("rip1", 2, false);
		assertNotNull(m_standIn.waitFor("channel 2, rip rip1", 5000));
		Set<Thread> added = readers();
		added.removeAll(before);
		assertEquals(new HashSet<Thread>(), added);
	}

	/** The session's running receiver threads of the primary stream. */
	static Set<Thread> readers() {
		Set<Thread> readers = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matching is by exact thread name, so the check relies on the session giving its
			// receiver thread this name.
			if (t.isAlive() && t.getName().equals("AVSP Session Receive")) {
				readers.add(t);
			}
		}
		return readers;
	}
}
