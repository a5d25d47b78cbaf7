package com.valtarex.stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * STAND-IN for the KVM appliance; it is not the appliance. It speaks the AVSP framing of
 * com.valtarex.kvm.avsp.message.PacketReceiver (uint16 type, uint16 body length, body; big-endian) on
 * 127.0.0.1: the control port takes TLS connections (a 2048-bit RSA key made by keytool at start; the viewer's
 * legacy suites need the project's java.security override) and hands every connection that does not start with a
 * TLS handshake to VirtualMediaServer; the video port is plain TCP.
 *
 * It checks the user and password it was started with (BAD_LOGIN otherwise), answers IN_USE to a second login
 * without sharing on the same port, asks the first user about a shared login and applies the answer, joins the video
 * connection by the randoms of the login, prints every key (USB code, press or release) and mouse report, keeps the
 * keyboard LEDs from the lock keys it receives, and answers screen refresh, LED and credential requests. Typed
 * commands (stdin, or command()) send a sharing request, the shared-users list, temporary credentials, a
 * certificate validation request, view-only and a disconnect reason, or switch the screen to text mode; "help" lists
 * them. The video is DvcEncoder's picture in the DVC type of the colour mode asked for, or TextScreen's screen.
 *
 * java -Djava.security.properties=legacy-tls.security -cp target/classes:target/test-classes
 *     com.valtarex.stubs.ApplianceStandIn user=admin passwd=secret kmport=2068 vport=8192
 */
public class ApplianceStandIn
{
	// client to appliance
	static final int LOGIN = 0x01, VIDEO_AUTH = 0x02, VIDEO_ACK = 0x03, KEEP_ALIVE = 0x04, VIDEO_ENABLE = 0x05,
			DISPLAY_AREA = 0x06, SCREEN_REFRESH = 0x08, LED_REQUEST = 0x09, FOCUS = 0x0A, KEY = 0x0B, MOUSE = 0x0C,
			COLOR_MODE = 0x0F, POWER = 0x11, SHARING_RESPONSE = 0x12, REQUEST_CREDENTIALS = 0x13,
			TEST_PATTERN = 0x1E, CERTIFICATE_RESPONSE = 0x1F;
	// appliance to client
	static final int LOGIN_RESPONSE = 0x81, DVC_VIDEO = 0x82, LED_STATE = 0x83, SHARING_REQUEST = 0x84,
			SHARING_CANCEL = 0x85, DISCONNECT_PENDING = 0x86, SHARED_USERS = 0x87, VIEW_ONLY = 0x88,
			TEMP_CREDENTIALS = 0x89, VALIDATE_CERTIFICATE = 0x8A, SERVER_DISCONNECT = 0x8B, TEXT_VIDEO = 0x90,
			TEXT_PALETTE = 0x91, TEXT_FONT = 0x92;
	// login status
	static final int SUCCESS = 0, BAD_LOGIN = 1, IN_USE = 2, ACCESS_DENIED = 3;

	/** Names of the requests printed with their value; index = type. */
	static final String[] NAMES = { null, "login", "video auth", "video ack", "keep-alive", "video enable",
			"display area", "scale 1:1", "screen refresh", "LED request", "focus", "key", "mouse", "mouse accel",
			"mouse origin", "color mode", "transmit limit", "power", "sharing response", "credentials request",
			"available servers request", "video setup request", "auto video adjust", "fine adjust", "noise threshold",
			"horizontal position", "vertical position", "contrast", "brightness", "video priority", "test pattern",
			"certificate response" };

	static final String HELP = "commands: share <user> | cancel | pending <slot> | users | creds | cert"
			+ " | viewonly 0|1 | disconnect <0-6> | text 0|1 | vm <virtual media command> | help";

	final String m_user;
	final String m_password;
	final PrintStream m_out;
	final List<String> m_lines = new ArrayList<String>();
	final SecureRandom m_random = new SecureRandom();

	ServerSocket m_control;
	ServerSocket m_video;
	SSLSocketFactory m_sslFactory;
	X509Certificate m_certificate;
	final VirtualMediaServer.Config m_vmConfig = new VirtualMediaServer.Config();

	/** Control connections, in the order they were made. */
	final List<Client> m_clients = new ArrayList<Client>();
	/** Sharing requests waiting for the answer of the first user, by slot. */
	final Map<Integer, String> m_pendingShares = new LinkedHashMap<Integer, String>();
	/** Users a typed sharing request let in; they have no connection. */
	final List<String> m_guests = new ArrayList<String>();
	int m_nextSlot = 1;
	/** Keyboard LEDs: 1 Num Lock, 2 Caps Lock, 4 Scroll Lock. */
	int m_leds;
	/** USB code of the last key pressed, shown in the picture. */
	volatile int m_lastKey;
	/** True while the screen is in text mode. */
	volatile boolean m_textMode;

	public ApplianceStandIn(String user, String password, PrintStream out)
	{
		m_user = user;
		m_password = password;
		m_out = out;
		m_vmConfig.user = user;
		m_vmConfig.password = password;
		m_vmConfig.out = out;
	}

	/** Makes the TLS key and listens on 127.0.0.1; a port of 0 takes a free one. */
	public void start(int kmPort, int vPort) throws Exception
	{
		char[] pass = Long.toHexString(m_random.nextLong()).toCharArray();
		KeyStore keys = makeKeyStore(pass);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		m_sslFactory = context.getSocketFactory();
		m_certificate = (X509Certificate) keys.getCertificate("standin");

		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		m_control = new ServerSocket(kmPort, 5, loopback);
		m_video = new ServerSocket(vPort, 5, loopback);
		accept(m_control, true);
		accept(m_video, false);
		print("listening on 127.0.0.1, control (TLS) port " + getControlPort() + ", video port " + getVideoPort());
	}

	public int getControlPort()
	{
		return m_control.getLocalPort();
	}

	public int getVideoPort()
	{
		return m_video.getLocalPort();
	}

	/** Closes the ports and every connection. */
	public void stop()
	{
		closeQuietly(m_control);
		closeQuietly(m_video);
		for (Client c : clients())
			c.close();
	}

	/** A 2048-bit RSA key with a self-signed certificate, made by keytool into a temporary file. */
	KeyStore makeKeyStore(char[] pass) throws Exception
	{
		File file = File.createTempFile("standin", ".p12");
		file.delete();
		try {
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			ProcessBuilder pb = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1, OU=KVM appliance stand-in",
					"-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(pass), "-keypass",
					new String(pass));
			pb.redirectErrorStream(true);
			Process p = pb.start();
			String output = new String(readAll(p.getInputStream()), "UTF-8");
			if (p.waitFor() != 0)
				throw new IOException("keytool failed: " + output);
			KeyStore keys = KeyStore.getInstance("PKCS12");
			FileInputStream in = new FileInputStream(file);
			try {
				keys.load(in, pass);
			} finally {
				in.close();
			}
			return keys;
		} finally {
			file.delete();
		}
	}

	void accept(final ServerSocket server, final boolean control)
	{
		Thread t = new Thread(control ? "standin-control" : "standin-video") {
			public void run()
			{
				while (!server.isClosed()) {
					final Socket s;
					try {
						s = server.accept();
					} catch (IOException e) {
						return;
					}
					new Thread("standin-connection") {
						public void run()
						{
							try {
								if (control)
									controlConnection(s);
								else
									videoConnection(s);
							} catch (Exception e) {
								print("connection from " + s.getRemoteSocketAddress() + " failed: " + e);
								closeQuietly(s);
							}
						}
					}.start();
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** TLS goes to a new client; anything else is virtual media. */
	void controlConnection(Socket s) throws IOException
	{
		InputStream raw = s.getInputStream();
		int first = raw.read();
		if (first < 0) {
			s.close();
		} else if (first == 0x16) {
			SSLSocket ssl = (SSLSocket) m_sslFactory.createSocket(s, new ByteArrayInputStream(new byte[] { 0x16 }), true);
			ssl.setEnabledCipherSuites(ssl.getSupportedCipherSuites());
			// SSLv3 too, for the viewer's sslv3=1
			ssl.setEnabledProtocols(new String[] { "SSLv3", "TLSv1.2", "TLSv1.3" });
			Client c = new Client(ssl);
			synchronized (this) {
				m_clients.add(c);
			}
			c.run();
		} else {
			PushbackInputStream in = new PushbackInputStream(raw);
			in.unread(first);
			VirtualMediaServer.serve(s, in, m_vmConfig);
		}
	}

	/** The first packet must join a logged in client by its two randoms. */
	void videoConnection(Socket s) throws IOException
	{
		DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
		int type = in.readUnsignedShort();
		byte[] body = new byte[in.readUnsignedShort()];
		in.readFully(body);
		Client owner = null;
		if (type == VIDEO_AUTH && body.length == 8) {
			DataInputStream b = new DataInputStream(new ByteArrayInputStream(body));
			int clientRandom = b.readInt();
			int applianceRandom = b.readInt();
			for (Client c : clients()) {
				if (c.m_loggedIn && c.m_clientRandom == clientRandom && c.m_applianceRandom == applianceRandom)
					owner = c;
			}
		}
		if (owner == null) {
			print("video connection refused: no login matches it");
			s.close();
			return;
		}
		owner.videoJoined(s, in);
	}

	// ----------------------------------------------------------------------------------------------
	// typed commands

	/** Runs a typed command. */
	public void command(String line) throws IOException
	{
		String[] a = line.trim().split("\\s+");
		Client first = firstUser(null);
		if (a[0].equals("vm")) {
			m_vmConfig.command(line.trim().substring(2));
		} else if (a[0].equals("help") || a[0].length() == 0) {
			print(HELP);
		} else if (first == null) {
			print("no client logged in");
		} else if (a[0].equals("share") && a.length == 2) {
			int slot;
			synchronized (this) {
				slot = m_nextSlot++;
				m_pendingShares.put(slot, a[1]);
			}
			print("sharing request slot " + slot + " from " + a[1] + " sent to " + first.m_userName);
			first.send(SHARING_REQUEST, body(slot, 0, a[1]));
		} else if (a[0].equals("cancel")) {
			Map.Entry<Integer, String> request = null;
			synchronized (this) {
				for (Iterator<Map.Entry<Integer, String>> i = m_pendingShares.entrySet().iterator(); i.hasNext();) {
					request = i.next();
				}
				if (request != null)
					m_pendingShares.remove(request.getKey());
			}
			if (request == null) {
				print("no sharing request waits");
			} else {
				print("sharing request slot " + request.getKey() + " cancelled");
				first.send(SHARING_CANCEL, body(request.getKey(), request.getValue()));
			}
		} else if (a[0].equals("pending") && a.length == 2) {
			for (Client c : loggedIn())
				c.send(DISCONNECT_PENDING, body(Integer.parseInt(a[1])));
		} else if (a[0].equals("users")) {
			sendUsers();
		} else if (a[0].equals("creds")) {
			first.sendCredentials(false);
		} else if (a[0].equals("cert")) {
			first.send(VALIDATE_CERTIFICATE, certificateFields());
		} else if (a[0].equals("viewonly") && a.length == 2) {
			boolean viewOnly = a[1].equals("1");
			for (Client c : loggedIn()) {
				c.m_viewOnly = viewOnly;
				c.send(VIEW_ONLY, new byte[] { (byte) (viewOnly ? 1 : 0) });
			}
		} else if (a[0].equals("text") && a.length == 2) {
			m_textMode = a[1].equals("1");
			for (Client c : loggedIn())
				c.requestFrame(true);
		} else if (a[0].equals("disconnect") && a.length == 2) {
			int reason = Integer.parseInt(a[1]);
			for (Client c : loggedIn()) {
				c.send(SERVER_DISCONNECT, new byte[] { (byte) reason });
				c.endControl();
			}
		} else {
			print("unknown command; " + HELP);
		}
	}

	/** The fields of the stand-in's own certificate. */
	byte[] certificateFields() throws IOException
	{
		String fingerprint;
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(m_certificate.getEncoded());
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < d.length; i++)
				sb.append(i == 0 ? "" : ":").append(String.format("%02X", d[i] & 0xFF));
			fingerprint = sb.toString();
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
		String[] f = { "Subject", m_certificate.getSubjectX500Principal().getName(), "Issuer",
				m_certificate.getIssuerX500Principal().getName(), "Serial Number",
				m_certificate.getSerialNumber().toString(16), "Valid From", m_certificate.getNotBefore().toString(),
				"Valid To", m_certificate.getNotAfter().toString(), "SHA-256 Fingerprint", fingerprint };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(f.length / 2);
		for (int i = 0; i < f.length; i++)
			out.writeUTF(f[i]);
		return bytes.toByteArray();
	}

	// ----------------------------------------------------------------------------------------------
	// users

	synchronized List<Client> clients()
	{
		return new ArrayList<Client>(m_clients);
	}

	List<Client> loggedIn()
	{
		List<Client> list = new ArrayList<Client>();
		for (Client c : clients()) {
			if (c.m_loggedIn)
				list.add(c);
		}
		return list;
	}

	/** The first logged in user of a port, or of any port when port is null; it answers sharing requests. */
	Client firstUser(Integer port)
	{
		for (Client c : loggedIn()) {
			if (port == null || c.m_portId == port.intValue())
				return c;
		}
		return null;
	}

	/** Sends the names of the logged in users and the guests to every logged in user. */
	void sendUsers() throws IOException
	{
		List<Client> users = loggedIn();
		List<String> names = new ArrayList<String>();
		for (Client c : users)
			names.add(c.m_userName);
		synchronized (this) {
			names.addAll(m_guests);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(names.size());
		for (String name : names)
			out.writeUTF(name);
		print("shared users " + names);
		for (Client c : users)
			c.send(SHARED_USERS, bytes.toByteArray());
	}

	/** The answer of the first user to a sharing request. */
	void sharingAnswered(int slot, int response) throws IOException
	{
		String guest;
		synchronized (this) {
			guest = m_pendingShares.remove(slot);
		}
		String answer = response == 0 ? "rejected" : response == 2 ? "accepted view only" : "accepted";
		Client requester = null;
		for (Client c : clients()) {
			if (c.m_slot == slot && c.m_shareWaiting)
				requester = c;
		}
		print("sharing response slot " + slot + ": " + answer);
		if (requester != null) {
			requester.m_shareWaiting = false;
			if (response == 0)
				requester.refuse(ACCESS_DENIED);
			else
				requester.accept(response == 2);
		} else if (guest != null && response != 0) {
			synchronized (this) {
				m_guests.add(guest);
			}
			sendUsers();
		}
	}

	// ----------------------------------------------------------------------------------------------
	// one control connection

	class Client implements Runnable
	{
		final Socket m_socket;
		final int m_slot;
		DataOutputStream m_dos;
		volatile boolean m_loggedIn;
		boolean m_shareWaiting;
		volatile boolean m_viewOnly;
		String m_userName = "";
		int m_portId;
		int m_clientRandom;
		int m_applianceRandom;
		Socket m_videoSocket;
		DataOutputStream m_videoOut;
		boolean m_videoEnabled;
		boolean m_fullFramePending = true;
		boolean m_color = true;
		int m_colorDepth = 15;
		int m_width = 1024;
		int m_height = 768;
		int m_frameCount;
		/** True once the text mode palette and font are sent. */
		boolean m_fontSent;

		Client(Socket socket)
		{
			m_socket = socket;
			synchronized (ApplianceStandIn.this) {
				m_slot = m_nextSlot++;
			}
		}

		public void run()
		{
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(m_socket.getInputStream()));
				m_dos = new DataOutputStream(new BufferedOutputStream(m_socket.getOutputStream()));
				try {
					((SSLSocket) m_socket).startHandshake();
				} catch (IOException e) {
					print("client " + m_slot + ": TLS handshake failed; both sides need -Djava.security.properties="
							+ "legacy-tls.security: " + e.getMessage());
					throw e;
				}
				print("client " + m_slot + " connected from " + m_socket.getRemoteSocketAddress() + " ("
						+ ((SSLSocket) m_socket).getSession().getProtocol() + ", "
						+ ((SSLSocket) m_socket).getSession().getCipherSuite() + ")");
				while (true) {
					int type;
					try {
						type = in.readUnsignedShort();
					} catch (EOFException e) {
						break;
					}
					byte[] body = new byte[in.readUnsignedShort()];
					in.readFully(body);
					received(type, new DataInputStream(new ByteArrayInputStream(body)), body.length);
				}
			} catch (IOException e) {
				if (!m_socket.isClosed())
					print("client " + m_slot + ": " + e);
			}
			boolean wasLoggedIn = m_loggedIn;
			close();
			print("client " + m_slot + " disconnected");
			synchronized (ApplianceStandIn.this) {
				m_clients.remove(this);
			}
			try {
				Client first = firstUser(null);
				if (m_shareWaiting && first != null)
					first.send(SHARING_CANCEL, body(m_slot, m_userName));
				if (wasLoggedIn)
					sendUsers();
			} catch (IOException e) {
				// the others are told by their own connection
			}
		}

		void received(int type, DataInputStream in, int length) throws IOException
		{
			String name = type < NAMES.length ? NAMES[type] : null;
			switch (type) {
			case LOGIN:
				login(in);
				break;
			case KEY: {
				int usb = in.readUnsignedShort();
				boolean pressed = in.readUnsignedByte() != 0;
				print("key " + String.format("0x%02X", usb) + (pressed ? " press" : " release")
						+ (m_viewOnly ? " (view only, ignored)" : ""));
				int led = usb == 0x53 ? 1 : usb == 0x39 ? 2 : usb == 0x47 ? 4 : 0;
				if (pressed && !m_viewOnly) {
					m_lastKey = usb;
					for (Client c : loggedIn())
						c.requestFrame(false);
				}
				if (pressed && led != 0 && !m_viewOnly) {
					synchronized (ApplianceStandIn.this) {
						m_leds ^= led;
					}
					for (Client c : loggedIn())
						c.send(LED_STATE, new byte[] { (byte) m_leds });
				}
				break;
			}
			case MOUSE:
				print("mouse buttons=" + in.readUnsignedByte() + " dx=" + in.readShort() + " dy=" + in.readShort()
						+ " wheel=" + in.readByte() + (m_viewOnly ? " (view only, ignored)" : ""));
				break;
			case KEEP_ALIVE:
			case SCREEN_REFRESH:
				print(name + " from client " + m_slot);
				if (type == SCREEN_REFRESH)
					requestFrame(true);
				break;
			case LED_REQUEST:
				print(name + ": LEDs " + m_leds);
				send(LED_STATE, new byte[] { (byte) m_leds });
				break;
			case VIDEO_ENABLE:
			case FOCUS:
			case TEST_PATTERN:
			case CERTIFICATE_RESPONSE: {
				boolean on = in.readUnsignedByte() != 0;
				print(name + (type == CERTIFICATE_RESPONSE ? (on ? ": accepted" : ": rejected") : " " + on));
				if (type == VIDEO_ENABLE) {
					synchronized (this) {
						m_videoEnabled = on;
					}
					requestFrame(true);
				}
				break;
			}
			case DISPLAY_AREA:
				synchronized (this) {
					m_width = in.readUnsignedShort();
					m_height = in.readUnsignedShort();
				}
				print(name + " " + m_width + "x" + m_height);
				break;
			case COLOR_MODE:
				synchronized (this) {
					m_color = in.readUnsignedByte() != 0;
					m_colorDepth = in.readUnsignedByte();
				}
				print(name + (m_color ? " color " : " grey ") + m_colorDepth);
				requestFrame(true);
				break;
			case POWER:
				print(name + " server " + in.readUTF() + " state " + in.readInt());
				break;
			case SHARING_RESPONSE:
				sharingAnswered(in.readInt(), in.readInt());
				break;
			case REQUEST_CREDENTIALS:
				sendCredentials(true);
				break;
			default:
				if (name == null)
					print("client " + m_slot + ": unknown packet type " + type + " of " + length + " bytes");
				else
					print(name + (length == 4 ? " " + in.readInt() : ""));
			}
		}

		void login(DataInputStream in) throws IOException
		{
			int version = in.readUnsignedByte();
			boolean share = in.readUnsignedByte() != 0;
			m_portId = in.readUnsignedShort();
			int channel = in.readUnsignedShort();
			m_clientRandom = in.readInt();
			m_userName = in.readUTF();
			String password = in.readUTF();
			String rip = in.readUTF();
			print("login of " + m_userName + " on client " + m_slot + ": version " + version + ", port " + m_portId
					+ ", channel " + channel + (rip.length() > 0 ? ", rip " + rip : "") + (share ? ", shared" : ""));
			Client first = firstUser(Integer.valueOf(m_portId));
			if (!m_userName.equals(m_user) || !password.equals(m_password)) {
				refuse(BAD_LOGIN);
			} else if (first == null || first == this) {
				accept(false);
			} else if (!share) {
				print("login refused: port " + m_portId + " in use by " + first.m_userName);
				send(LOGIN_RESPONSE, loginResponse(IN_USE, false, 0));
			} else {
				m_shareWaiting = true;
				print("sharing request slot " + m_slot + " from " + m_userName + " sent to " + first.m_userName);
				first.send(SHARING_REQUEST, body(m_slot, m_socket.getPort(), m_userName));
			}
		}

		void accept(boolean viewOnly) throws IOException
		{
			m_applianceRandom = m_random.nextInt(Integer.MAX_VALUE - 1) + 1;
			m_viewOnly = viewOnly;
			m_loggedIn = true;
			print("login accepted for " + m_userName + " on client " + m_slot + (viewOnly ? ", view only" : ""));
			send(LOGIN_RESPONSE, loginResponse(SUCCESS, viewOnly, m_applianceRandom));
			sendUsers();
		}

		/** Answers the login with a failure and closes the connection. */
		void refuse(int status) throws IOException
		{
			print("login refused: " + (status == BAD_LOGIN ? "BAD_LOGIN" : "ACCESS_DENIED"));
			send(LOGIN_RESPONSE, loginResponse(status, false, 0));
			endControl();
		}

		/** Makes temporary credentials; asked for by the viewer, virtual media takes them as well as the user. */
		void sendCredentials(boolean requested) throws IOException
		{
			String user = "tmp" + (100000 + m_random.nextInt(900000));
			String password = Long.toString(m_random.nextLong() & Long.MAX_VALUE, 36);
			if (requested) {
				m_vmConfig.issuedUser = user;
				m_vmConfig.issuedPassword = password;
			}
			print("temporary credentials " + user + " / " + password + (requested ? " (virtual media login)" : ""));
			send(TEMP_CREDENTIALS, body(user, password));
		}

		void videoJoined(Socket s, DataInputStream in) throws IOException
		{
			synchronized (this) {
				m_videoSocket = s;
				m_videoOut = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			}
			print("video connection joined client " + m_slot);
			new VideoSender(this).start();
			// the acknowledgements are read until the connection ends
			int acks = 0;
			try {
				while (true) {
					int type = in.readUnsignedShort();
					byte[] body = new byte[in.readUnsignedShort()];
					in.readFully(body);
					if (type == VIDEO_ACK)
						acks += new DataInputStream(new ByteArrayInputStream(body)).readInt();
				}
			} catch (IOException e) {
				print("video connection of client " + m_slot + " closed after " + acks + " acknowledged packets");
			}
			closeQuietly(s);
		}

		/** Asks the video sender for a frame, a full one if full is true. */
		synchronized void requestFrame(boolean full)
		{
			m_fullFramePending |= full;
			notifyAll();
		}

		void send(int type, byte[] body) throws IOException
		{
			synchronized (m_socket) {
				if (m_dos == null || m_socket.isOutputShutdown())
					return;
				writePacket(m_dos, type, body);
				m_dos.flush();
			}
		}

		/**
		 * Ends the control connection from this side. run closes both connections once the viewer has ended it
		 * too, so the viewer reads a disconnect reason before its video ends.
		 */
		void endControl()
		{
			m_loggedIn = false;
			try {
				m_socket.shutdownOutput();
			} catch (IOException e) {
				closeQuietly(m_socket);
			}
		}

		void close()
		{
			m_loggedIn = false;
			closeQuietly(m_socket);
			synchronized (this) {
				closeQuietly(m_videoSocket);
				notifyAll();
			}
		}
	}

	// ----------------------------------------------------------------------------------------------
	// video

	/** Sends the frames of one client's video connection: graphics four a second, text at least every ten seconds. */
	class VideoSender extends Thread
	{
		final Client m_client;

		VideoSender(Client client)
		{
			super("standin-video-sender");
			setDaemon(true);
			m_client = client;
		}

		public void run()
		{
			Client c = m_client;
			try {
				while (!c.m_videoSocket.isClosed()) {
					boolean full;
					synchronized (c) {
						if (!c.m_fullFramePending)
							c.wait(m_textMode ? 10000 : 250);
						full = c.m_fullFramePending;
						c.m_fullFramePending = false;
					}
					sendFrame(c, full);
				}
			} catch (Exception e) {
				if (!c.m_videoSocket.isClosed())
					print("video of client " + c.m_slot + ": " + e);
			}
		}
	}

	/**
	 * Sends one whole frame on the client's video connection: the picture in the DVC type of the colour mode asked
	 * for, or the text screen after its palette and font. full asks for the palette and font again.
	 */
	void sendFrame(Client c, boolean full) throws IOException
	{
		int w, h, frame, dvcType;
		boolean fontPending;
		synchronized (c) {
			if (!c.m_videoEnabled)
				return;
			w = c.m_width;
			h = c.m_height;
			frame = c.m_frameCount++;
			dvcType = DvcEncoder.dvcType(c.m_color, c.m_colorDepth);
			fontPending = full || !c.m_fontSent;
			c.m_fontSent = m_textMode;
		}
		DataOutputStream out = c.m_videoOut;
		if (m_textMode) {
			if (fontPending) {
				writePacket(out, TEXT_PALETTE, TextScreen.paletteBody(TextScreen.palette()));
				writePacket(out, TEXT_FONT, TextScreen.fontBody(TextScreen.fontTable()));
			}
			for (byte[] body : TextScreen.screen(m_lastKey))
				writePacket(out, TEXT_VIDEO, body);
		} else {
			for (byte[] body : DvcEncoder.frame(DvcEncoder.picture(w, h, frame, m_lastKey), w, h, dvcType))
				writePacket(out, DVC_VIDEO, body);
		}
		out.flush();
	}

	// ----------------------------------------------------------------------------------------------
	// helpers

	/** Writes one packet: type, body length, body. */
	static void writePacket(DataOutputStream out, int type, byte[] body) throws IOException
	{
		out.writeShort(type);
		out.writeShort(body.length);
		out.write(body);
	}

	/** Login response body: status (uint8), view only (uint8), appliance random (uint32). */
	static byte[] loginResponse(int status, boolean viewOnly, int applianceRandom)
	{
		return new byte[] { (byte) status, (byte) (viewOnly ? 1 : 0), (byte) (applianceRandom >> 24),
				(byte) (applianceRandom >> 16), (byte) (applianceRandom >> 8), (byte) applianceRandom };
	}

	/** A body of the given values: Integer as uint32, String as writeUTF. */
	static byte[] body(Object... values) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (Object v : values) {
			if (v instanceof String)
				out.writeUTF((String) v);
			else
				out.writeInt(((Integer) v).intValue());
		}
		return bytes.toByteArray();
	}

	synchronized void print(String line)
	{
		m_out.println("[appliance] " + line);
		m_lines.add(line);
		notifyAll();
	}

	/** Waits until a printed line contains the text; returns that line or null. */
	public synchronized String waitFor(String text, long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		for (int i = 0;;) {
			for (; i < m_lines.size(); i++) {
				if (m_lines.get(i).contains(text))
					return m_lines.get(i);
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return null;
			wait(left);
		}
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}

	static void closeQuietly(Socket s)
	{
		try {
			if (s != null)
				s.close();
		} catch (IOException e) {
			// closed already
		}
	}

	static void closeQuietly(ServerSocket s)
	{
		try {
			if (s != null)
				s.close();
		} catch (IOException e) {
			// closed already
		}
	}

	public static void main(String[] args) throws Exception
	{
		String user = "", password = "";
		int kmPort = 2068, vPort = 8192;
		for (String arg : args) {
			int eq = arg.indexOf('=');
			String key = eq < 0 ? arg : arg.substring(0, eq), value = eq < 0 ? "" : arg.substring(eq + 1);
			if (key.equals("user"))
				user = value;
			else if (key.equals("passwd"))
				password = value;
			else if (key.equals("kmport"))
				kmPort = Integer.parseInt(value);
			else if (key.equals("vport"))
				vPort = Integer.parseInt(value);
			else {
				System.err.println("usage: ApplianceStandIn user=<user> passwd=<password> [kmport=2068] [vport=8192]");
				return;
			}
		}
		ApplianceStandIn standIn = new ApplianceStandIn(user, password, System.out);
		standIn.start(kmPort, vPort);
		standIn.print(HELP);
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = stdin.readLine()) != null;) {
			try {
				standIn.command(line);
			} catch (Exception e) {
				standIn.print("command failed: " + e);
			}
		}
		// no more typed commands: keep serving
		while (true)
			Thread.sleep(60000L);
	}
}
