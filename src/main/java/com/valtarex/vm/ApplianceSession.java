package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Component;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * The virtual media session with the appliance: one TCP connection carrying PacketAVMP messages,
 * the login, the appliance's remote drives and the local drives mapped to them.
 * <p>
 * Every message starts with the 10-byte header: signature (4 bytes), total length (4) and type
 * (2); bytes 10-11 hold the remote drive (disk ID) where a message has one.
 * <ul>
 * <li>512 login (to the appliance): [12..13] user length, the user (UTF-8), then the password the
 * same way.</li>
 * <li>513 session setup (reply): [12] status, 0 when logged in; then the SessionSetup data: [13]
 * version major, [14] minor, [15..18] capabilities (bit 0: the KVM can be reserved), [19..20]
 * TCP port, [21] n, [22..] n random bytes.</li>
 * <li>514 remote drives: the layout VDiskInfo reads.</li>
 * <li>256 map: the request fields of PacketAVMP for a floppy, or for a CD with its TOC.</li>
 * <li>257 unmap.</li>
 * <li>258 device status: [12..15] the status ApplianceSession$DeviceStatusRunnable handles; 1 mapped, 3 unmapped, 7
 * reset done.</li>
 * <li>259 read request: [12..15] start block, [16..19] number of blocks, [20..23] block size.</li>
 * <li>260 read data (reply): [12..15] start block, [16..19] length in bytes, the data from [20].</li>
 * <li>261 write request: start block, number of blocks, the data from [20].</li>
 * <li>262 client status (reply to a failed read or any write): [12..15] 0 or a CLIENT_ error.</li>
 * <li>263 eject.</li>
 * <li>264 USB reset, disk ID -1 for all.</li>
 * <li>515 device configuration: [12..15] option (1 lock, 2 reserve enabled), [20] its value.</li>
 * <li>516 reserve the KVM: the fields of PacketAVMP.setReserveKVM.</li>
 * <li>517 disconnect: [12] reason, [13] status, [14] timeout.</li>
 * <li>1024 heartbeat.</li>
 * </ul>
 */
public class ApplianceSession
{
	static final ResourceManager strings = ResourceManager.getManager("com.valtarex.vm.Res");

	static final int MSG_MAP = 256;
	static final int MSG_UNMAP = 257;
	static final int MSG_DEVICE_STATUS = 258;
	static final int MSG_READ_REQUEST = 259;
	static final int MSG_READ_DATA = 260;
	static final int MSG_WRITE_REQUEST = 261;
	static final int MSG_CLIENT_STATUS = 262;
	static final int MSG_EJECT = 263;
	static final int MSG_USB_RESET = 264;
	static final int MSG_LOGIN = 512;
	static final int MSG_SESSION_SETUP = 513;
	static final int MSG_VDISK_INFO = 514;
	static final int MSG_DEVICE_CONFIG = 515;
	static final int MSG_RESERVE = 516;
	static final int MSG_DISCONNECT = 517;

	static final int STATUS_MAPPED = 1;
	static final int STATUS_UNMAPPED = 3;
	static final int STATUS_RESET = 7;

	static final int CLIENT_OK = 0;
	static final int CLIENT_READ_FAILED = 1;
	static final int CLIENT_WRITE_FAILED = 2;
	static final int CLIENT_WRITE_PROTECTED = 3;

	static final int CONFIG_LOCK = 1;
	static final int CONFIG_RESERVE = 2;

	/** seconds a map request waits for the appliance's answer */
	static final int MAP_TIMEOUT = 10;

	private DSPath path;
	private LocalDrives driveMapper;
	private InterfaceViewer viewer;
	private Component frame = null;
	private Socket socket;
	private ApplianceSession$DSPacketIO packetIO;
	ApplianceSession$DSQueue availableQueue;
	ApplianceSession$DSQueue outputQueue;
	private ApplianceSession$DSQueue inputQueue;
	private volatile boolean running = false;
	private volatile boolean terminating = false;
	private volatile long lastActivity;
	private boolean dialogShown = false;
	private Object driveLock = new Object();
	private SessionSetup sessionSetup = new SessionSetup();
	private DriveInfo[] remoteDrives = new DriveInfo[0];
	private volatile boolean initialized = false;
	int[] mappingCounts = new int[0];
	private long[] bytesRead = new long[0];
	private long[] bytesWritten = new long[0];
	private ApplianceSession$FileStuff[] files = new ApplianceSession$FileStuff[0];
	private boolean[] readOnly = new boolean[0];
	// the local drive waiting for the answer to its map request, by remote drive
	private LocalDrive[] pendingMaps = new LocalDrive[0];
	private Vector<InterfaceDiskMappingListener> mappingListeners = new Vector<InterfaceDiskMappingListener>();

	/**
	 * @param path
	 *            address, port, user and password of the appliance
	 * @param driveMapper
	 *            the local drives this session maps
	 * @param viewer
	 *            the program the session's window registers with
	 */
	public ApplianceSession(DSPath path, LocalDrives driveMapper, InterfaceViewer viewer) {
		this.path = path;
		this.driveMapper = driveMapper;
		this.viewer = viewer;
		DSData[] buffers = new DSData[64];
		for (int n = 0; n < buffers.length; n++) {
			buffers[n] = new DSData(10, 4);
		}
		availableQueue = new ApplianceSession$DSQueueAvailable(this, buffers);
		outputQueue = new ApplianceSession$DSQueue(this, buffers.length);
		inputQueue = new ApplianceSession$DSQueue(this, buffers.length);
	}

	/**
	 * Connects and logs in with the path's user and password; once logged in, starts the
	 * session's threads.
	 * 
	 * @return the appliance's status: 0 when logged in
	 * @throws IOException
	 *             when the appliance cannot be reached or does not answer as expected
	 */
	public byte login() throws IOException {
		int port = path.getPortNumber() != 0 ? path.getPortNumber() : path.getTcpPortNumber();
		Trace.logInfo("VirtualMedia", "ApplianceSession.login to " + path.getIPAddress() + ":" + port + " as "
				+ path.getUserName());
		socket = new Socket();
		socket.connect(new InetSocketAddress(path.getIPAddress(), port), path.getLoginTimeOut() * 1000);
		socket.setSoTimeout(path.getLoginTimeOut() * 1000);
		socket.setTcpNoDelay(true);
		packetIO = new ApplianceSession$DSPacketIO(this, new DataInputStream(socket.getInputStream()),
				new DataOutputStream(socket.getOutputStream()), availableQueue);

		byte[] user = path.getUserName().getBytes("UTF-8");
		byte[] password = path.getPassword().getBytes("UTF-8");
		DSData data = (DSData) availableQueue.get();
		PacketAVMP packet = new PacketAVMP(data);
		packet.setMessageType(MSG_LOGIN, 16 + user.length + password.length);
		byte[] buffer = data.getData();
		putShort(buffer, 12, user.length);
		System.arraycopy(user, 0, buffer, 14, user.length);
		putShort(buffer, 14 + user.length, password.length);
		System.arraycopy(password, 0, buffer, 16 + user.length, password.length);
		ApplianceSession$DSPacketIO.writeData(packetIO, data);

		DSData reply;
		try {
			reply = packetIO.readDSData();
		} catch (IOException e) {
			socket.close();
			throw e;
		} catch (Exception e) {
			socket.close();
			throw new IOException(e.getMessage());
		}
		if (reply == null) {
			socket.close();
			throw new IOException("Connection closed during login");
		}
		buffer = reply.getData();
		int type = new PacketAVMP(reply).getMessageType();
		byte status = buffer[12];
		if (status == 0) {
			sessionSetup.m_bVersionMajor = buffer[13];
			sessionSetup.m_bVersionMinor = buffer[14];
			sessionSetup.m_nConnectionCapabilities = getInt(buffer, 15);
			sessionSetup.m_sTcpPort = (short) getShort(buffer, 19);
			sessionSetup.m_abRandomAuth = new byte[buffer[21] & 0xFF];
			System.arraycopy(buffer, 22, sessionSetup.m_abRandomAuth, 0, sessionSetup.m_abRandomAuth.length);
		}
		availableQueue.putData(reply);
		if (type != MSG_SESSION_SETUP) {
			socket.close();
			throw new IOException("Unexpected login reply " + type);
		}
		if (status != 0) {
			Trace.logInfo("VirtualMedia", "ApplianceSession.login refused, status " + status);
			socket.close();
			return status;
		}
		Trace.logInfo("VirtualMedia", "ApplianceSession.login done, version " + Integer.toHexString(sessionSetup.getVersion())
				+ " capabilities " + sessionSetup.getConnectionCapabilities() + " TCP port " + sessionSetup.getTcpPort());
		socket.setSoTimeout(0);

		running = true;
		lastActivity = System.currentTimeMillis();
		new ApplianceSession$ThreadDSDataInput(this, inputQueue, packetIO);
		new ApplianceSession$ThreadDSDataOutput(this, outputQueue, packetIO);
		new ApplianceSession$ThreadDSSendHeartbeat(this);
		new ThreadDSDataDispatch().start();
		new ApplianceSession$ThreadCheckLocalDrives(this).start();
		new ThreadDuration(this).start();
		if ((sessionSetup.getConnectionCapabilities() & 1) != 0) {
			new Thread(new ReserveEnabledRunnable(this, true)).start();
		}
		return status;
	}

	/**
	 * Handles the messages the input thread receives, one at a time.
	 */
	class ThreadDSDataDispatch extends Thread {
		ThreadDSDataDispatch() {
			super("VirtualMedia dispatch");
		}

		public void run() {
			while (isSessionRunning()) {
				if (!inputQueue.hasData()) {
					inputQueue.waitForData();
					continue;
				}
				DSData data = null;
				try {
					data = inputQueue.getData();
					dispatch(new PacketAVMP(data));
				} catch (Exception e) {
					Trace.logError("VirtualMedia", "ApplianceSession dispatch " + e.getMessage(), e);
				}
				if (data != null) {
					availableQueue.put(data);
				}
			}
		}
	}

	private void dispatch(PacketAVMP packet) throws IOException {
		short disk = packet.getDiskId();
		switch (packet.getMessageType()) {
		case MSG_VDISK_INFO:
			setRemoteDrives(new VDiskInfo(packet.getData()).getDriveInfo());
			break;
		case MSG_DEVICE_STATUS:
			int status = packet.getDeviceStatus();
			Trace.logInfo("VirtualMedia", "ApplianceSession device status " + status + " for remote drive " + disk);
			synchronized (driveLock) {
				// a map request is answered by mapped or by a status that refuses it; unmapped
				// and reset done belong to earlier requests
				if (disk >= 0 && disk < pendingMaps.length && pendingMaps[disk] != null && status != STATUS_UNMAPPED
						&& status != STATUS_RESET) {
					if (status == STATUS_MAPPED) {
						mappingCounts[disk] = 0;
						bytesRead[disk] = 0;
						bytesWritten[disk] = 0;
						pendingMaps[disk].setMapping(disk);
					}
					pendingMaps[disk] = null;
					driveLock.notifyAll();
				}
			}
			new Thread(new ApplianceSession$DeviceStatusRunnable(this, status, disk)).start();
			break;
		case MSG_READ_REQUEST:
			readBlocks(disk, packet.getDiskStartBlock(), packet.getDiskNumberOfBlocks(), packet.getDiskBlockingFactor());
			break;
		case MSG_WRITE_REQUEST:
			writeBlocks(disk, packet);
			break;
		case MSG_EJECT:
			if (driveMapper.getRemoteDriveToLocalDriveMapping(disk) != null) {
				new Thread(new EjectRunnable(this, disk)).start();
			}
			break;
		case MSG_DEVICE_CONFIG:
			boolean value = packet.getDeviceConfigValueByte() != 0;
			if (packet.getDeviceConfigOptionID() == CONFIG_LOCK) {
				new Thread(new LockStateRunnable(this, value)).start();
			} else if (packet.getDeviceConfigOptionID() == CONFIG_RESERVE) {
				new Thread(new ReserveEnabledRunnable(this, value)).start();
			}
			break;
		case MSG_DISCONNECT:
			Trace.logInfo("VirtualMedia", "ApplianceSession disconnected, reason " + packet.getDisconnectReason());
			terminating = true;
			new Thread(new ApplianceSession$DisconnectRunnable(this, packet.getDisconnectReason())).start();
			releaseDrives();
			stop();
			break;
		default:
			Trace.logInfo("VirtualMedia", "ApplianceSession ignores message " + packet.getMessageType());
		}
	}

	private void setRemoteDrives(DriveInfo[] drives) {
		synchronized (driveLock) {
			remoteDrives = drives;
			mappingCounts = new int[drives.length];
			bytesRead = new long[drives.length];
			bytesWritten = new long[drives.length];
			files = new ApplianceSession$FileStuff[drives.length];
			readOnly = new boolean[drives.length];
			pendingMaps = new LocalDrive[drives.length];
			initialized = true;
		}
		Trace.logInfo("VirtualMedia", "ApplianceSession " + drives.length + " remote drives");
	}

	/**
	 * Reads blocks of the local drive mapped to the remote drive and sends them.
	 */
	private void readBlocks(short disk, int start, int blocks, int blockSize) {
		ApplianceSession$FileStuff file = getFile(disk);
		if (file == null) {
			sendClientStatus(disk, CLIENT_READ_FAILED);
			return;
		}
		byte[] buffer = new byte[blocks * blockSize];
		int count;
		try {
			synchronized (file) {
				file.seekDevice((long) start * blockSize);
				count = file.readDevice(buffer);
			}
		} catch (IOException e) {
			Trace.logError("VirtualMedia", "ApplianceSession read of remote drive " + disk + " failed", e);
			sendClientStatus(disk, CLIENT_READ_FAILED);
			return;
		}
		synchronized (driveLock) {
			bytesRead[disk] += Math.max(count, 0);
		}
		DSData data = (DSData) availableQueue.get();
		PacketAVMP packet = new PacketAVMP(data);
		packet.setVDiskDiskID(disk);
		packet.setVDiskReadDataFields(start, buffer.length, buffer.length, buffer);
		packet.setMessageType(MSG_READ_DATA, 20 + buffer.length);
		outputQueue.put(data);
	}

	/**
	 * Writes the blocks the appliance sends to the local drive mapped to the remote drive, unless
	 * it was mapped read-only.
	 */
	private void writeBlocks(short disk, PacketAVMP packet) {
		ApplianceSession$FileStuff file = getFile(disk);
		LocalDrive drive = driveMapper.getRemoteDriveToLocalDriveMapping(disk);
		if (file == null || drive == null) {
			sendClientStatus(disk, CLIENT_WRITE_FAILED);
			return;
		}
		if (readOnly[disk]) {
			sendClientStatus(disk, CLIENT_WRITE_PROTECTED);
			return;
		}
		byte[] data = packet.getWriteData(drive.getBlockSize());
		try {
			synchronized (file) {
				file.seekDevice((long) packet.getDiskStartBlock() * drive.getBlockSize());
				file.write(data);
			}
		} catch (IOException e) {
			Trace.logError("VirtualMedia", "ApplianceSession write to remote drive " + disk + " failed", e);
			sendClientStatus(disk, CLIENT_WRITE_FAILED);
			return;
		}
		synchronized (driveLock) {
			bytesWritten[disk] += data.length;
		}
		sendClientStatus(disk, CLIENT_OK);
	}

	private ApplianceSession$FileStuff getFile(short disk) {
		synchronized (driveLock) {
			return (disk >= 0 && disk < files.length) ? files[disk] : null;
		}
	}

	private void sendClientStatus(short disk, int status) {
		DSData data = (DSData) availableQueue.get();
		PacketAVMP packet = new PacketAVMP(data);
		packet.setVDiskDiskID(disk);
		packet.setClientStatus(status);
		packet.setMessageType(MSG_CLIENT_STATUS, 16);
		outputQueue.put(data);
	}

	/**
	 * Maps a local drive to the first free remote drive of its kind: CD drives and ISO images to a
	 * CD drive, the others to a floppy drive, or else to a drive of the third kind.
	 * 
	 * @return true once the appliance has accepted the mapping
	 */
	public boolean mapDrive(int driveNumber, boolean readOnlyRequest) {
		LocalDrive drive = driveMapper.getLocalDrive(driveNumber);
		if (drive == null || drive.isMapped() || !isSessionRunning()) {
			return false;
		}
		int type = drive.getType();
		int remote = -1;
		synchronized (driveLock) {
			int wanted = (type == 2 || type == 5) ? DriveInfo.TYPE_CD : DriveInfo.TYPE_FLOPPY;
			for (int pass = 0; pass < 2 && remote < 0; pass++) {
				for (int n = 0; n < remoteDrives.length && remote < 0; n++) {
					if (remoteDrives[n].getDriveType() == wanted && files[n] == null
							&& driveMapper.getRemoteDriveToLocalDriveMapping(n) == null) {
						remote = n;
					}
				}
				wanted = 4;
			}
		}
		if (remote < 0) {
			Trace.logInfo("VirtualMedia", "ApplianceSession.mapDrive no free remote drive for " + drive.getName());
			return false;
		}
		boolean mapReadOnly = readOnlyRequest || drive.isReadOnly();

		ApplianceSession$FileStuff file = new ApplianceSession$FileStuff(this, type);
		byte[] toc = null;
		try {
			if (type == 5) {
				file.file = new RandomAccessFile(drive.getName(), "r");
			} else if (!file.openFile(drive.getName(), mapReadOnly ? "r" : "rw", !mapReadOnly, true)) {
				throw new IOException("Cannot open " + drive.getName());
			}
			if (type == 1 || type == 3) {
				drive.queryFloppyCapacity();
			} else if (type == 2) {
				drive.queryCdCapacity();
				toc = drive.getCdToc();
			} else if (type == 5) {
				toc = drive.getCdTocFromImage();
			}
		} catch (Exception e) {
			Trace.logError("VirtualMedia", "ApplianceSession.mapDrive cannot open " + drive.getName(), e);
			closeFile(file);
			return false;
		}

		DSData data = (DSData) availableQueue.get();
		PacketAVMP packet = new PacketAVMP(data);
		if (toc != null) {
			packet.setVDiskRequestFieldsForCd((short) remote, 0, (int) drive.getNumberOfBlocks(), toc.length, toc);
			packet.setMessageType(MSG_MAP, 24 + toc.length);
		} else {
			packet.setVDiskRequestFieldsForFloppy((short) remote, 0, (int) drive.getNumberOfBlocks(), mapReadOnly);
			packet.setMessageType(MSG_MAP, 24);
		}
		synchronized (driveLock) {
			files[remote] = file;
			readOnly[remote] = mapReadOnly || toc != null;
			pendingMaps[remote] = drive;
			outputQueue.put(data);
			long end = System.currentTimeMillis() + MAP_TIMEOUT * 1000L;
			while (pendingMaps[remote] == drive && isSessionRunning() && System.currentTimeMillis() < end) {
				try {
					driveLock.wait(100L);
				} catch (InterruptedException e) {
				}
			}
			pendingMaps[remote] = null;
			if (!drive.isMapped()) {
				files[remote] = null;
			}
		}
		if (!drive.isMapped()) {
			Trace.logInfo("VirtualMedia", "ApplianceSession.mapDrive " + drive.getName() + " not accepted");
			closeFile(file);
			return false;
		}
		Trace.logInfo("VirtualMedia", "ApplianceSession.mapDrive " + drive.getName() + " to remote drive " + remote);
		fireDiskMapping(remote, driveNumber, true);
		return true;
	}

	/**
	 * Unmaps a local drive: tells the appliance and the listeners, then closes the drive.
	 */
	public void unmapDrive(int driveNumber) {
		LocalDrive drive = driveMapper.getLocalDrive(driveNumber);
		if (drive == null || !drive.isMapped()) {
			return;
		}
		int remote = drive.getMapping();
		if (isSessionRunning()) {
			DSData data = (DSData) availableQueue.get();
			PacketAVMP packet = new PacketAVMP(data);
			packet.setVDiskDiskID((short) remote);
			packet.setMessageType(MSG_UNMAP, 12);
			outputQueue.put(data);
		}
		// the listeners are told while the drive still shows its mapping
		fireDiskMapping(remote, driveNumber, false);
		ApplianceSession$FileStuff file;
		synchronized (driveLock) {
			drive.setMapping(-1);
			file = files[remote];
			files[remote] = null;
		}
		Trace.logInfo("VirtualMedia", "ApplianceSession.unmapDrive " + drive.getName() + " from remote drive " + remote);
		closeFile(file);
	}

	private void closeFile(ApplianceSession$FileStuff file) {
		if (file == null) {
			return;
		}
		synchronized (file) {
			try {
				if (file.file != null) {
					file.file.close();
				}
				if (file.getFileHandle() >= 0) {
					file.closeFile();
				}
			} catch (IOException e) {
				Trace.logError("VirtualMedia", "ApplianceSession close " + e.getMessage(), e);
			}
		}
	}

	private void fireDiskMapping(int remote, int driveNumber, boolean mapped) {
		for (int n = 0; n < mappingListeners.size(); n++) {
			mappingListeners.get(n).listenerDiskMapping(remote, driveNumber, mapped);
		}
	}

	/**
	 * Drops every mapping on this side, when the connection is gone.
	 */
	private void releaseDrives() {
		for (int n = 0; n < driveMapper.getNumberLocalDrives(); n++) {
			LocalDrive drive = driveMapper.getLocalDriveByIndex(n);
			if (drive != null && drive.isMapped()) {
				unmapDrive(drive.getDriveNumber());
			}
		}
	}

	public void cmdReserveKVM(boolean reserve) throws IOException {
		if (!isSessionRunning()) {
			throw new IOException("Session not running");
		}
		DSData data = (DSData) availableQueue.get();
		PacketAVMP packet = new PacketAVMP(data);
		packet.setReserveKVM(reserve);
		packet.setMessageType(MSG_RESERVE, 21);
		outputQueue.put(data);
	}

	/**
	 * @param disk
	 *            the remote drive to reset, -1 for all
	 */
	public void cmdUsbReset(short disk) throws IOException {
		if (!isSessionRunning()) {
			throw new IOException("Session not running");
		}
		DSData data = (DSData) availableQueue.get();
		PacketAVMP packet = new PacketAVMP(data);
		packet.setVDiskDiskID(disk);
		packet.setMessageType(MSG_USB_RESET, 12);
		outputQueue.put(data);
	}

	/**
	 * Unmaps every drive and ends the session.
	 */
	public void terminate() {
		Trace.logInfo("VirtualMedia", "ApplianceSession.terminate");
		terminating = true;
		long queued = System.currentTimeMillis();
		boolean unmapping = driveMapper.getNumberOfMappedDrives() > 0;
		releaseDrives();
		// let the unmap requests go out: the output thread notes the time of each write
		for (int wait = 0; wait < 20 && isSessionRunning()
				&& (outputQueue.hasData() || (unmapping && lastActivity < queued)); wait++) {
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
			}
		}
		stop();
	}

	private void stop() {
		running = false;
		if (packetIO != null) {
			packetIO.setRunPacketIO(false);
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
	}

	public boolean isSessionRunning() {
		return running;
	}

	public boolean hasSessionBeenInitialized() {
		return initialized;
	}

	public int getNumberRemoteDrives() {
		return remoteDrives.length;
	}

	/**
	 * @return 1 floppy, 2 CD, 4 a drive of the third kind
	 */
	public int getRemoteDriveType(int remote) {
		return remoteDrives[remote].getDriveType();
	}

	/**
	 * @return seconds the remote drive has been mapped
	 */
	public int getDuration(int remote) {
		return mappingCounts[remote];
	}

	public long getBytesRead(int remote) {
		return bytesRead[remote];
	}

	public long getBytesWritten(int remote) {
		return bytesWritten[remote];
	}

	public void registerDiskMappingListener(InterfaceDiskMappingListener listener) {
		mappingListeners.add(listener);
	}

	public void registerLocalDriveChangeListener(InterfaceLocalDriveChangeListener listener) {
		driveMapper.registerLocalDriveChangeListener(listener);
	}

	public DSPath getPath() {
		return path;
	}

	/**
	 * @param parent
	 *            the window or panel showing the session; the lock and reserve notifications go
	 *            to it
	 */
	public void setParent(Component parent) {
		frame = parent;
	}

	public InterfaceViewer getIFaceViewer() {
		return viewer;
	}

	public String getDeviceID() {
		return path.getDeviceID();
	}

	/**
	 * @param level
	 *            2 for an event, 3 for an error
	 */
	public void logEventSession(int level, String text) {
		if (level >= 3) {
			Trace.logError("VirtualMedia", text);
		} else {
			Trace.logInfo("VirtualMedia", text);
		}
	}

	static Component getFrame(ApplianceSession session) {
		return session.frame;
	}

	static LocalDrives getDriveMapper(ApplianceSession session) {
		return session.driveMapper;
	}

	static InterfaceNativeLibrary getNativeLibrary(ApplianceSession session) {
		return LocalDrives.getNativeLibrary();
	}

	static void setDialogShown(ApplianceSession session, boolean shown) {
		session.dialogShown = shown;
	}

	static boolean getReadOnly(ApplianceSession session) {
		return session.driveMapper.getReadOnly();
	}

	static boolean isRunning(ApplianceSession session) {
		return session.running;
	}

	/**
	 * The I/O threads stop the session this way when the connection fails; unless the session
	 * was ending anyway, the mappings are dropped and the user is warned.
	 */
	static void setRunning(ApplianceSession session, boolean running) {
		boolean lost = !running && session.running && !session.terminating;
		session.running = running;
		if (lost) {
			session.terminating = true;
			Trace.logError("VirtualMedia", "ApplianceSession connection lost");
			session.stop();
			session.releaseDrives();
			new Thread(new ConnectionLostRunnable(session)).start();
		}
	}

	static void setLastActivity(ApplianceSession session, long time) {
		session.lastActivity = time;
	}

	static long getLastActivity(ApplianceSession session) {
		return session.lastActivity;
	}

	static Object getDriveLock(ApplianceSession session) {
		return session.driveLock;
	}

	private static void putShort(byte[] buffer, int offset, int value) {
		buffer[offset] = (byte) ((value >> 8) & 0xFF);
		buffer[offset + 1] = (byte) (value & 0xFF);
	}

	private static int getShort(byte[] buffer, int offset) {
		return ((buffer[offset] << 8) & 0xFF00) | (buffer[offset + 1] & 0xFF);
	}

	private static int getInt(byte[] buffer, int offset) {
		return buffer[offset] << 24 | (buffer[offset + 1] << 16 & 0xFF0000) | (buffer[offset + 2] << 8 & 0xFF00)
				| buffer[offset + 3] & 0xFF;
	}

	static class LockStateRunnable
		implements Runnable
	{
		private final ApplianceSession session;

		private final boolean locked;

		LockStateRunnable(ApplianceSession session, boolean locked)
		{
			this.session = session; this.locked = locked;
		}

		public void run()
		{
			boolean flag = JFrameVirtualMedia.flag;
			int retries = OptionsFile.getInteger(zkmToString(""), 10) * 10;
			// wait until the session frame exists
			while ((retries-- > 0) && (!flag) && (ApplianceSession.getFrame(this.session) == null)) {
				try {
					Thread.sleep(100L);
				}
				catch (InterruptedException e) {
				}
			}

			if ((flag) || (ApplianceSession.getFrame(this.session) != null)) {
				((abstractJPanelVM)ApplianceSession.getFrame(this.session)).setLockState(this.locked);
			}
		}

		private static String zkmToString(String text)
		{
			char[] chars = text.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				switch (i % 5) {
				case 0:
					chars[i] = (char)(chars[i] ^ ':');
					break;
				case 1:
					chars[i] = (char)(chars[i] ^ '7');
					break;
				case 2:
					chars[i] = (char)(chars[i] ^ ',');
					break;
				case 3:
					chars[i] = (char)(chars[i] ^ '"');
					break;
				default:
					chars[i] = (char)(chars[i] ^ 'J');
				}

			}
			return new String(chars);
		}
	}

	static class ReserveEnabledRunnable
		implements Runnable
	{
		private final ApplianceSession session;
		private final boolean enabled;

		ReserveEnabledRunnable(ApplianceSession session, boolean enabled)
		{
			this.session = session; this.enabled = enabled;
		}

		public void run()
		{
			boolean flag = JFrameVirtualMedia.flag;
			int retries = OptionsFile.getInteger(zkmToString(""), 10) * 10;
			// wait until the session frame exists
			while ((retries-- > 0) && (!flag) && (ApplianceSession.getFrame(this.session) == null)) {
				try {
					Thread.sleep(100L);
				}
				catch (InterruptedException e) {
				}
			}

			if ((flag) || (ApplianceSession.getFrame(this.session) != null))
				((abstractJPanelVM)ApplianceSession.getFrame(this.session)).setReserveEnabled(this.enabled);
		}

		private static String zkmToString(String text)
		{
			char[] chars = text.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				switch (i % 5) {
				case 0:
					chars[i] = (char)(chars[i] ^ '"');
					break;
				case 1:
					chars[i] = (char)(chars[i] ^ '\030');
					break;
				case 2:
					chars[i] = (char)(chars[i] ^ 0x3);
					break;
				case 3:
					chars[i] = (char)(chars[i] ^ 'L');
					break;
				default:
					chars[i] = (char)(chars[i] ^ 'q');
				}

			}
			return new String(chars);
		}
	}

	static class ConnectionLostRunnable
		implements Runnable
	{
		private final ApplianceSession session;

		ConnectionLostRunnable(ApplianceSession session)
		{
			this.session = session;
		}

		public void run()
		{
			JOptionPane.showMessageDialog(ApplianceSession.getFrame(this.session), ApplianceSession.strings.getString(zkmToString("")), ApplianceSession.strings.getString(zkmToString("")), JOptionPane.WARNING_MESSAGE);
		}

		private static String zkmToString(String text)
		{
			char[] chars = text.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				switch (i % 5) {
				case 0:
					chars[i] = (char)(chars[i] ^ 0x1C);
					break;
				case 1:
					chars[i] = (char)(chars[i] ^ 0x1C);
					break;
				case 2:
					chars[i] = (char)(chars[i] ^ 0x4);
					break;
				case 3:
					chars[i] = (char)(chars[i] ^ 'i');
					break;
				default:
					chars[i] = (char)(chars[i] ^ 'M');
				}

			}
			return new String(chars);
		}
	}

	static class EjectRunnable
		implements Runnable
	{
		private final ApplianceSession session;

		private final short remoteDrive;

		EjectRunnable(ApplianceSession session, short remoteDrive)
		{
			this.session = session; this.remoteDrive = remoteDrive;
		}

		public void run()
		{
			boolean flag = JFrameVirtualMedia.flag;
			LocalDrive drive = ApplianceSession.getDriveMapper(this.session).getRemoteDriveToLocalDriveMapping(this.remoteDrive);
			if (drive == null)
				return;
			this.session.unmapDrive(drive.getDriveNumber());
			int type = drive.getType();
			if (!flag) {
				if (type != 2)
					return;
				type = OptionsFile.getBoolean(zkmToString(""), false) ? 1 : 0;
			}
			if ((!flag) && (type != 0))
				try {
					ApplianceSession.getNativeLibrary(this.session).ejectCd(drive.getName());
				}
				catch (ExceptionRequestFailed e) {
				}
		}

		private static String zkmToString(String text)
		{
			char[] chars = text.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				switch (i % 5) {
				case 0:
					chars[i] = (char)(chars[i] ^ 'Y');
					break;
				case 1:
					chars[i] = (char)(chars[i] ^ 0x13);
					break;
				case 2:
					chars[i] = (char)(chars[i] ^ 'M');
					break;
				case 3:
					chars[i] = (char)(chars[i] ^ 'H');
					break;
				default:
					chars[i] = (char)(chars[i] ^ 'X');
				}

			}
			return new String(chars);
		}
	}

	static class ThreadDuration extends Thread
	{
		private final ApplianceSession session;

		private ThreadDuration(ApplianceSession session)
		{
			this.session = session;
		}

		public void run()
		{
			while (this.session.isSessionRunning())
			{
				int countdown = 10;
				// wait about one second between counts
				while ((this.session.isSessionRunning()) && (countdown-- > 0)) {
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
					}
				}
				if (this.session.isSessionRunning()) {
					for (int drive = 0; drive < ApplianceSession.getDriveMapper(this.session).getNumberLocalDrives(); drive++) {
						try {
							LocalDrive localDrive = ApplianceSession.getDriveMapper(this.session).getLocalDrive(drive);
							if (localDrive.isMapped())
							{
								synchronized (ApplianceSession.getDriveLock(this.session)) {
									this.session.mappingCounts[ApplianceSession.getDriveMapper(this.session).getLocalDrive(drive).getMapping()]++;
								}
							}
						} catch (NullPointerException e) {
						}
					}
				}
			}
		}
	}
}
