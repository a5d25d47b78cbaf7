package com.valtarex.stubs;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * STAND-IN for the appliance's virtual-media server; it is not that server. It speaks the protocol
 * com.valtarex.vm.ApplianceSession speaks, over the framing of PacketAVMP: a 10-byte header of
 * signature (4 bytes, whatever the client sent is echoed), total length (4) and message type (2).
 * It logs the client in with the user and password it was given or the temporary credentials issued,
 * reports its remote drives, takes map and unmap, reads the first blocks of every new mapping and prints the block numbers and a
 * CRC32 of what it read, and on typed commands (stdin, or {@link Config#command}) reads or writes
 * blocks and sends a device status, an eject, a disconnect reason, a lock or a reserve change.
 *
 * Standalone: java com.valtarex.stubs.VirtualMediaServer -port 2068 -user admin -password secret
 *   [-drives cd,floppy] [-read 20] [-noreserve]; then type "help".
 */
public class VirtualMediaServer
{
	static final int MAP = 256, UNMAP = 257, DEVICE_STATUS = 258, READ_REQUEST = 259, READ_DATA = 260,
			WRITE_REQUEST = 261, CLIENT_STATUS = 262, EJECT = 263, USB_RESET = 264, LOGIN = 512,
			SESSION_SETUP = 513, VDISK_INFO = 514, DEVICE_CONFIG = 515, RESERVE = 516, DISCONNECT = 517,
			HEARTBEAT = 1024;

	static final String HELP = "commands: drives | read <disk> <block> <count> | write <disk> <block> <text>"
			+ " | status <disk> <code> | eject <disk> | disconnect <reason> [status] [timeout]"
			+ " | lock 0|1 | reserve 0|1";

	/** What the server is started with, and the lines it has printed. */
	public static class Config
	{
		public String user = "";
		public String password = "";
		/** temporary credentials the appliance issued; accepted as well */
		public String issuedUser, issuedPassword;
		/** remote drive types reported: 1 floppy, 2 CD, 4 other */
		public byte[] driveTypes = { 2, 1 };
		/** number of blocks read from the start of every new mapping */
		public int readBlocks = 20;
		/** whether the KVM reserve is offered at login */
		public boolean reserve = true;
		public PrintStream out = System.out;
		final List<String> lines = new ArrayList<String>();
		Connection current;

		synchronized void print(String line)
		{
			out.println("[vm-server] " + line);
			lines.add(line);
			notifyAll();
		}

		/** Waits until a printed line contains the text; returns that line or null. */
		public synchronized String waitFor(String text, long millis) throws InterruptedException
		{
			long end = System.currentTimeMillis() + millis;
			for (int i = 0;; ) {
				for (; i < lines.size(); i++) {
					if (lines.get(i).contains(text))
						return lines.get(i);
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return null;
				wait(left);
			}
		}

		/** Runs a typed command on the last logged-in connection. */
		public void command(String line) throws IOException
		{
			Connection c;
			synchronized (this) {
				c = current;
			}
			if (c == null)
				print("no client logged in; " + HELP);
			else
				c.command(line.trim().split("\\s+"));
		}
	}

	/** One mapped remote drive. */
	static class Mapping
	{
		long blocks;
		int blockSize;
		boolean readOnly;
		// running read: first block, blocks still expected, bytes and checksum so far
		int readStart;
		int readLeft;
		long readBytes;
		CRC32 readCrc;
	}

	static class Connection
	{
		final Socket socket;
		final DataInputStream in;
		final OutputStream out;
		final Config config;
		final Mapping[] mappings;
		byte[] signature = new byte[4];

		Connection(Socket socket, InputStream in, Config config) throws IOException
		{
			this.socket = socket;
			this.in = new DataInputStream(in);
			this.out = socket.getOutputStream();
			this.config = config;
			this.mappings = new Mapping[config.driveTypes.length];
		}

		void run()
		{
			boolean loggedIn = false;
			try {
				while (true) {
					byte[] p = readPacket();
					int type = u16(p, 8);
					if (!loggedIn) {
						if (type != LOGIN) {
							config.print("ignored message " + type + " before login");
							continue;
						}
						loggedIn = login(p);
						if (!loggedIn)
							break;
						continue;
					}
					handle(type, p);
				}
			} catch (EOFException e) {
				config.print("client closed the connection");
			} catch (IOException e) {
				config.print("connection ended: " + e.getMessage());
			} finally {
				synchronized (config) {
					if (config.current == this)
						config.current = null;
				}
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}

		byte[] readPacket() throws IOException
		{
			byte[] header = new byte[10];
			in.readFully(header);
			int length = s32(header, 4);
			if (length < 10)
				throw new IOException("bad packet length " + length);
			byte[] p = new byte[length];
			System.arraycopy(header, 0, p, 0, 10);
			in.readFully(p, 10, length - 10);
			return p;
		}

		boolean login(byte[] p) throws IOException
		{
			System.arraycopy(p, 0, signature, 0, 4);
			int userLength = u16(p, 12);
			String user = new String(p, 14, userLength, StandardCharsets.UTF_8);
			int passwordLength = u16(p, 14 + userLength);
			String password = new String(p, 16 + userLength, passwordLength, StandardCharsets.UTF_8);
			boolean ok = (user.equals(config.user) && password.equals(config.password))
					|| (user.equals(config.issuedUser) && password.equals(config.issuedPassword));
			config.print("login of user '" + user + "' " + (ok ? "accepted" : "refused"));

			// session setup: status, version 1.0, capabilities (bit 0: KVM reserve), TCP port, random auth
			byte[] random = new byte[8];
			new SecureRandom().nextBytes(random);
			byte[] r = packet(SESSION_SETUP, 22 + random.length);
			r[12] = (byte) (ok ? 0 : 1);
			if (ok) {
				r[13] = 1;
				put32(r, 15, config.reserve ? 1 : 0);
				put16(r, 19, socket.getLocalPort());
				r[21] = (byte) random.length;
				System.arraycopy(random, 0, r, 22, random.length);
			}
			send(r);
			if (!ok)
				return false;

			byte[] info = packet(VDISK_INFO, 14 + 4 * config.driveTypes.length);
			put16(info, 12, config.driveTypes.length);
			for (int i = 0; i < config.driveTypes.length; i++)
				info[14 + 4 * i] = config.driveTypes[i];
			send(info);
			config.print("reported " + config.driveTypes.length + " remote drives");
			synchronized (config) {
				config.current = this;
			}
			return true;
		}

		void handle(int type, byte[] p) throws IOException
		{
			int disk = u16(p, 10);
			switch (type) {
			case HEARTBEAT:
				break;
			case MAP:
				map(disk, p);
				break;
			case UNMAP:
				config.print("unmap disk " + disk + (mapping(disk) == null ? " (not mapped)" : ""));
				if (disk < mappings.length)
					mappings[disk] = null;
				deviceStatus(disk, 3);
				break;
			case READ_DATA:
				readData(disk, p);
				break;
			case CLIENT_STATUS:
				config.print("client status disk " + disk + ": " + s32(p, 12));
				break;
			case USB_RESET:
				config.print("USB reset disk " + (short) disk);
				deviceStatus(disk, 7);
				break;
			case RESERVE:
				boolean reserve = p[20] != 0;
				config.print("KVM reserve " + (reserve ? "on" : "off"));
				deviceConfig(1, reserve);
				break;
			default:
				config.print("unknown message " + type + " (" + p.length + " bytes)");
			}
		}

		Mapping mapping(int disk)
		{
			return disk < mappings.length ? mappings[disk] : null;
		}

		void map(int disk, byte[] p) throws IOException
		{
			if (disk >= mappings.length || mappings[disk] != null) {
				config.print("map disk " + disk + " refused: " + (disk >= mappings.length ? "no such disk" : "already mapped"));
				deviceStatus(disk, 2);
				return;
			}
			Mapping m = new Mapping();
			m.blocks = s32(p, 16) & 0xFFFFFFFFL;
			m.blockSize = config.driveTypes[disk] == 2 ? 2048 : 512;
			m.readOnly = p[20] != 0;
			mappings[disk] = m;
			config.print("map disk " + disk + ": " + m.blocks + " blocks of " + m.blockSize + " bytes, "
					+ (m.readOnly ? "read-only" : "read-write") + ", TOC " + u16(p, 22) + " bytes");
			deviceStatus(disk, 1);
			read(disk, 0, (int) Math.min(config.readBlocks, m.blocks));
		}

		/** Asks for count blocks from start, in requests of at most 8 KB. */
		void read(int disk, int start, int count) throws IOException
		{
			Mapping m = mapping(disk);
			if (m == null || count <= 0) {
				config.print("read disk " + disk + ": not mapped");
				return;
			}
			synchronized (m) {
				m.readStart = start;
				m.readLeft = count;
				m.readBytes = 0;
				m.readCrc = new CRC32();
			}
			int chunk = Math.max(1, 8192 / m.blockSize);
			for (int block = start; block < start + count; block += chunk) {
				byte[] r = packet(READ_REQUEST, 24);
				put16(r, 10, disk);
				put32(r, 12, block);
				put32(r, 16, Math.min(chunk, start + count - block));
				put32(r, 20, m.blockSize);
				send(r);
			}
		}

		void readData(int disk, byte[] p)
		{
			Mapping m = mapping(disk);
			int start = s32(p, 12);
			int length = s32(p, 16);
			if (m == null || m.readCrc == null) {
				config.print("unexpected data for disk " + disk + " block " + start);
				return;
			}
			int blocks = length / m.blockSize;
			CRC32 crc = new CRC32();
			crc.update(p, 20, length);
			config.print("read disk " + disk + " blocks " + start + "-" + (start + blocks - 1) + " (" + length
					+ " bytes) crc32 " + Long.toHexString(crc.getValue()));
			synchronized (m) {
				m.readCrc.update(p, 20, length);
				m.readBytes += length;
				m.readLeft -= blocks;
				if (m.readLeft <= 0) {
					config.print("read disk " + disk + " done: blocks " + m.readStart + "-"
							+ (m.readStart + m.readBytes / m.blockSize - 1) + ", " + m.readBytes + " bytes, crc32 "
							+ Long.toHexString(m.readCrc.getValue()));
					m.readCrc = null;
				}
			}
		}

		void command(String[] a) throws IOException
		{
			String c = a[0].toLowerCase();
			try {
				if (c.equals("drives")) {
					for (int i = 0; i < mappings.length; i++)
						config.print("disk " + i + " type " + config.driveTypes[i] + ": "
								+ (mappings[i] == null ? "free" : mappings[i].blocks + " blocks"
										+ (mappings[i].readOnly ? ", read-only" : ", read-write")));
				} else if (c.equals("read")) {
					read(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
				} else if (c.equals("write")) {
					write(Integer.parseInt(a[1]), Integer.parseInt(a[2]), a[3]);
				} else if (c.equals("status")) {
					int disk = Integer.parseInt(a[1]);
					int code = Integer.parseInt(a[2]);
					if (code == -1 || code == 2 || code == 4 || code == 5 || code == 6 || code == 8)
						mappings[disk] = null;
					deviceStatus(disk, code);
					config.print("sent device status " + code + " for disk " + disk);
				} else if (c.equals("eject")) {
					int disk = Integer.parseInt(a[1]);
					mappings[disk] = null;
					byte[] r = packet(EJECT, 12);
					put16(r, 10, disk);
					send(r);
					config.print("sent eject of disk " + disk);
				} else if (c.equals("disconnect")) {
					byte[] r = packet(DISCONNECT, 15);
					r[12] = Byte.parseByte(a[1]);
					r[13] = a.length > 2 ? Byte.parseByte(a[2]) : 0;
					r[14] = a.length > 3 ? Byte.parseByte(a[3]) : 0;
					send(r);
					config.print("sent disconnect reason " + a[1]);
					try {
						socket.shutdownOutput();
					} catch (IOException e) {
						// the client may have closed the connection on the disconnect already
					}
				} else if (c.equals("lock") || c.equals("reserve")) {
					boolean on = !a[1].equals("0");
					deviceConfig(c.equals("lock") ? 1 : 2, on);
					config.print("sent " + c + " " + (on ? "on" : "off"));
				} else {
					config.print(HELP);
				}
			} catch (RuntimeException e) {
				config.print("bad command (" + e + "); " + HELP);
			}
		}

		/** Writes the text, padded with zeros to whole blocks, from the given block on. */
		void write(int disk, int start, String text) throws IOException
		{
			Mapping m = mapping(disk);
			if (m == null) {
				config.print("write disk " + disk + ": not mapped");
				return;
			}
			byte[] data = text.getBytes(StandardCharsets.UTF_8);
			int blocks = (data.length + m.blockSize - 1) / m.blockSize;
			byte[] r = packet(WRITE_REQUEST, 20 + blocks * m.blockSize);
			put16(r, 10, disk);
			put32(r, 12, start);
			put32(r, 16, blocks);
			System.arraycopy(data, 0, r, 20, data.length);
			CRC32 crc = new CRC32();
			crc.update(r, 20, blocks * m.blockSize);
			config.print("write disk " + disk + " blocks " + start + "-" + (start + blocks - 1) + " ("
					+ blocks * m.blockSize + " bytes) crc32 " + Long.toHexString(crc.getValue()));
			send(r);
		}

		void deviceStatus(int disk, int code) throws IOException
		{
			byte[] r = packet(DEVICE_STATUS, 16);
			put16(r, 10, disk);
			put32(r, 12, code);
			send(r);
		}

		void deviceConfig(int option, boolean value) throws IOException
		{
			byte[] r = packet(DEVICE_CONFIG, 21);
			put32(r, 12, option);
			r[20] = (byte) (value ? 1 : 0);
			send(r);
		}

		byte[] packet(int type, int length)
		{
			byte[] p = new byte[length];
			System.arraycopy(signature, 0, p, 0, 4);
			put32(p, 4, length);
			put16(p, 8, type);
			return p;
		}

		synchronized void send(byte[] p) throws IOException
		{
			out.write(p);
			out.flush();
		}
	}

	static int u16(byte[] b, int i)
	{
		return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
	}

	static int s32(byte[] b, int i)
	{
		return (b[i] << 24) | ((b[i + 1] & 0xFF) << 16) | ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
	}

	static void put16(byte[] b, int i, int v)
	{
		b[i] = (byte) (v >> 8);
		b[i + 1] = (byte) v;
	}

	static void put32(byte[] b, int i, int v)
	{
		b[i] = (byte) (v >> 24);
		b[i + 1] = (byte) (v >> 16);
		b[i + 2] = (byte) (v >> 8);
		b[i + 3] = (byte) v;
	}

	/**
	 * Serves one client connection until it ends. in is the socket's input, possibly with bytes
	 * already peeked pushed back.
	 */
	public static void serve(Socket socket, InputStream in, Config config)
	{
		try {
			config.print("client connected from " + socket.getRemoteSocketAddress());
			new Connection(socket, in, config).run();
		} catch (IOException e) {
			config.print("connection failed: " + e.getMessage());
		}
	}

	/** Listens on 127.0.0.1 and serves each connection on its own thread; returns the bound socket. */
	public static ServerSocket listen(int port, final Config config) throws IOException
	{
		final ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread("vm-server") {
			public void run()
			{
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						new Thread("vm-server-client") {
							public void run()
							{
								try {
									serve(socket, socket.getInputStream(), config);
								} catch (IOException e) {
									config.print("connection failed: " + e.getMessage());
								}
							}
						}.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		config.print("listening on 127.0.0.1:" + server.getLocalPort());
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		Config config = new Config();
		int port = 2068;
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			if (a.equals("-port"))
				port = Integer.parseInt(args[++i]);
			else if (a.equals("-user"))
				config.user = args[++i];
			else if (a.equals("-password"))
				config.password = args[++i];
			else if (a.equals("-read"))
				config.readBlocks = Integer.parseInt(args[++i]);
			else if (a.equals("-noreserve"))
				config.reserve = false;
			else if (a.equals("-drives")) {
				String[] names = args[++i].split(",");
				config.driveTypes = new byte[names.length];
				for (int d = 0; d < names.length; d++)
					config.driveTypes[d] = (byte) (names[d].equals("cd") ? 2 : names[d].equals("floppy") ? 1 : 4);
			} else {
				System.err.println("usage: VirtualMediaServer -port N -user U -password P [-drives cd,floppy,other]"
						+ " [-read N] [-noreserve]");
				return;
			}
		}
		listen(port, config);
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = stdin.readLine()) != null; ) {
			if (line.trim().length() > 0)
				config.command(line);
		}
		// no more typed commands: keep serving
		while (true) {
			try {
				Thread.sleep(60000L);
			} catch (InterruptedException e) {
			}
		}
	}
}
