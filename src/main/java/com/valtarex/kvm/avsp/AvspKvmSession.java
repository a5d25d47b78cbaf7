package com.valtarex.kvm.avsp;

import com.valtarex.kvm.aspeed.jpg.ASpeedDecoder;
import com.valtarex.kvm.avsp.message.AutoVideoAdjust;
import com.valtarex.kvm.avsp.message.AvspPacket;
import com.valtarex.kvm.avsp.message.DVCColorModeMessage;
import com.valtarex.kvm.avsp.message.FocusControlMessage;
import com.valtarex.kvm.avsp.message.GetAvailableServersMessage;
import com.valtarex.kvm.avsp.message.KeepAliveRequest;
import com.valtarex.kvm.avsp.message.KeyboardLEDRequest;
import com.valtarex.kvm.avsp.message.MouseOriginPacket;
import com.valtarex.kvm.avsp.message.PacketReceiver;
import com.valtarex.kvm.avsp.message.RequestCredentialsMessage;
import com.valtarex.kvm.avsp.message.RequestVideoSetupMessage;
import com.valtarex.kvm.avsp.message.ScreenRefreshMessage;
import com.valtarex.kvm.avsp.message.SetDisplayAreaRequest;
import com.valtarex.kvm.avsp.message.SetFineAdjustMessage;
import com.valtarex.kvm.avsp.message.SetHorizontalPositionMessage;
import com.valtarex.kvm.avsp.message.SetMouseAccelMessage;
import com.valtarex.kvm.avsp.message.SetNoiseThresholdMessage;
import com.valtarex.kvm.avsp.message.SetPowerStateMessage;
import com.valtarex.kvm.avsp.message.SetScaleModeOnetoOne;
import com.valtarex.kvm.avsp.message.SetVerticalPositionMessage;
import com.valtarex.kvm.avsp.message.SetVideoBrightnessMessage;
import com.valtarex.kvm.avsp.message.SetVideoContrastMessage;
import com.valtarex.kvm.avsp.message.SetVideoPriorityMessage;
import com.valtarex.kvm.avsp.message.SetVideoTransmitLimitMessage;
import com.valtarex.kvm.avsp.message.SharingResponseMessage;
import com.valtarex.kvm.avsp.message.TestPatternMessage;
import com.valtarex.kvm.avsp.message.UserLoginRequest;
import com.valtarex.kvm.avsp.message.VideoAcknowledgeRequest;
import com.valtarex.kvm.avsp.message.VideoChannelAuthenticationRequest;
import com.valtarex.kvm.avsp.message.VideoEnableRequest;
import com.valtarex.kvm.avsp.ui.AvspKvmSessionUI;
import com.valtarex.kvm.base.AbstractKvmSession;
import com.valtarex.kvm.base.KVMMessages;
import com.valtarex.kvm.base.TiledIntegerBasedVideoModel;
import com.valtarex.kvm.base.VideoPacketFactory;
import com.valtarex.kvm.base.VirtualKeyboard;
import com.valtarex.kvm.base.VirtualMouse;
import com.valtarex.kvm.base.io.DataInputStreamEndian;
import com.valtarex.kvm.base.io.LogableInputStream;
import com.valtarex.kvm.base.protocol.KvmPacket;
import com.valtarex.kvm.base.protocol.MousePacketManager;
import com.valtarex.kvm.base.protocol.NoOpMousePacketManager;
import com.valtarex.kvm.base.protocol.PacketManager;
import com.valtarex.kvm.base.ui.KvmSessionUI;
import com.valtarex.kvm.base.util.DefaultLogAgent;
import com.valtarex.kvm.base.util.LogAgentInterface;
import com.valtarex.kvm.base.util.SSLHelper;
import com.valtarex.kvm.dvc7.Dvc15PacketDecoder;
import com.valtarex.kvm.dvc7.Dvc7GrayToRGBDecoder;
import com.valtarex.kvm.dvc7.Dvc7ToRGBDecoder;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.Socket;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** Application level code associated with a KVM Session based on the AVSP protocol. Uses two sockets to communicate AVSP messages. */
public class AvspKvmSession extends AbstractKvmSession {

	public static final String CTXT = "AVSPKVMSession";

	public static final int MAX_UNACKD_MOUSE_PACKET_COUNT = -1;

	public static final int ENCODING_AVSP = 1;
	public static final int ENCODING_DVC7 = 2;
	public static final int ENCODING_DVC15 = 3;

	/** Name of the view only property. */
	public static final String PROPERTY_VIEW_ONLY = "View Only";

	// -----------------------------------------------------------------------------
	// DATA MEMBERS
	// -----------------------------------------------------------------------------

	protected boolean m_isLoggingEnabled = true;

	protected boolean m_useAVRChiphers = false;

	/** The output stream for logging video to a file. */
	protected OutputStream m_videoLogStream;

	/** flag that indicates video input is written to the video log stream */
	public static boolean m_logVideo = false;

	/** true while a session file is played back */
	public boolean m_processingFile = false;

	/** Default APCP server port */
	public static final int DEFAULT_PRIMARY_PORT = 2068;

	/** Default connection port to request video and mouse from the server. */
	public static final int DEFAULT_SECONDARY_PORT = 8192;

	private static final int INPUT_BUFFER_SIZE = 32768;

	public static final String SHARED_USRES = "SHARED_USRES";

	/** The random number used by this client */
	protected int m_clientRandomNumber = (int) (Math.random() * 10000000);

	/** The random number generated by the server used to validate a secondary stream join request */
	protected int m_applianceRandomNumber;

	/** thread that keeps the connection alive. */
	protected KeepAliveThread keepAliveThread;

	/** The primary socket. */
	protected Socket m_primarySocket;

	/** The secondary socket. */
	protected Socket m_secondarySocket;

	protected DataOutputStream m_primaryOutputStream; // primary
	protected DataInputStream m_primaryInputStream; // primary

	protected DataOutputStream m_videoOutputStream; // secondary
	protected DataInputStream m_videoInputStream; // secondary

	/** Thread which processes user session messages (primary stream) */
	protected SessionInputThread inputProcessor;

	/** the user name to use when logging into the appliance */
	protected String m_userName = "";

	/** the password to use when logging into the appliance */
	protected String m_password = "";

	/** default session port, gets set before connect is called */
	protected int m_primaryPort = DEFAULT_PRIMARY_PORT;

	/** default session port, gets set before connect is called */
	protected int m_secondaryPort = DEFAULT_SECONDARY_PORT;

	/** Timeout value for the secondary port; not used by this class. */
	protected int m_secondaryPortTimeout = 8000;

	/** The input thread receives video and mouse packets. */
	protected VideoInputThread m_videoInputThread;

	protected boolean m_videoOverSSL = false;

	protected int m_videoEncoding = ENCODING_DVC15;

	/** used in current AVSP flow control mechanism */
	protected int m_unacknowledgedPacketCount = 0;

	protected int m_videoAckTrigger = 1;

	/** send message to the primary port */
	protected PacketManager m_requestManager;

	/** sends requests on the secondary (video) stream */
	protected PacketManager m_requestManager2;

	/** sends mouse messages */
	protected MousePacketManager m_mouseRequestManager = new NoOpMousePacketManager();

	/** The current state of the mouse button on the client */
	protected int m_mouseButtonState;

	protected int m_protocolMajorVersion = 2;

	protected AvspKvmSessionUI m_kvmSessionUI;

	AvspVirtualKeyboard m_virtualKeyBoard;

	AvspVirtualMouse m_virtualMouse;

	/** The last remote address used for connecting */
	String m_remoteAddress;

	/** The host port */
	public int m_hostPort;

	/** Factory to create video packets used by the decoder. */
	protected VideoPacketFactory m_videoPacketFactory = new AVSPVideoPacketFactory(this);

	/** AVSP properties by name */
	protected HashMap m_propertyList = new HashMap<>();

	/** Fires AVSP property change events to the listeners */
	protected PropertyChangeSupport m_propertyChangeSupport;

	/** Processes the received packets */
	protected ResponseHandler m_responseHandler = new ResponseHandler(this);

	/** Receives packets from the primary stream */
	protected PacketReceiver m_controlStreamPacketReceiver = new PacketReceiver(this);

	/** Receives packets from the secondary (video) stream */
	protected PacketReceiver m_videoStreamPacketReceiver = new PacketReceiver(this);

	// -----------------------------------------------------------------------------
	// CONSTRUCTOR
	// -----------------------------------------------------------------------------

	/**
	 * Constructor.
	 * 
	 * @param videoPanel
	 *        the video component; not used here.
	 */
	public AvspKvmSession(Component videoPanel) {
		try {

			try {
				// Request for a packet log.
				String logPacketTrace = System.getProperty("packetTrace");
				if ((logPacketTrace != null) && (!logPacketTrace.equalsIgnoreCase("0"))) {
					File f = new File(logPacketTrace);
					m_packetTrace = new PrintStream(new FileOutputStream(f));
					System.out.println(" Packet log written to: " + f.getAbsolutePath());
				}
			} catch (Throwable t) {
				// ignore
			}

			// create an abstract video model and decoder session
			m_videoModel = new TiledIntegerBasedVideoModel();
			m_videoDecoderSession = new AVSPVideoDecoderSession(this);

			m_propertyChangeSupport = new PropertyChangeSupport(this);

			setProperty("SESSION_STATE", "INITIALIZING");

			m_virtualMouse = new AvspVirtualMouse(this);
			m_virtualKeyBoard = new AvspVirtualKeyboard(this);

			// register supported decoders
			addVideoDecoder(m_dvc15Decoder);
			addVideoDecoder(m_dvc7Decoder);
			addVideoDecoder(m_dvc7grayDecoder);
			addVideoDecoder(m_textDecoder);
			
			m_dvc7Decoder.setVideoModel(m_videoModel);
			m_dvc15Decoder.setVideoModel(m_videoModel);
			m_dvc7grayDecoder.setVideoModel(m_videoModel);

			// check for "auto EOF" mode instruction flag
			String autoEOFFlag = System.getProperty("autoEOF");
			if ((autoEOFFlag != null) && (autoEOFFlag.equalsIgnoreCase("1")))
				m_videoModel.setAutoDetectEndOfFrame(true);

		} catch (Exception ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		}
	}

	/** Internally notifies it's objects that this session is shutting down. */
	public void shutdown() {

		m_videoDecoderSession.stopSession();

		m_aspeedDecoder = null;
		m_dvc15Decoder = null;
		m_dvc7Decoder = null;
		m_dvc7grayDecoder = null;

		if (m_textDecoder != null) {
			m_textDecoder.shutDown();
		}
		m_textDecoder = null;

		m_videoDecoderSession = null;
		super.shutdown();
	}

	/** @return the DVC7 Decoder */
	public Dvc7ToRGBDecoder getDvc7Decoder() {
		return m_dvc7Decoder;
	}

	/** @return the DVC7 Gray Decoder */
	public Dvc7GrayToRGBDecoder getDvc7GrayDecoder() {
		return m_dvc7grayDecoder;
	}

	/**
	 * @return the DVC15 Decoder
	 */
	public Dvc15PacketDecoder getDvc15Decoder() {
		return m_dvc15Decoder;
	}

	/**
	 * @return the ASpeed decoder
	 */
	public ASpeedDecoder getASpeedDecoder() {
		if (m_aspeedDecoder == null) {
			m_aspeedDecoder = new ASpeedDecoder();
			addVideoDecoder(m_aspeedDecoder);
		}
		return m_aspeedDecoder;
	}

	// -----------------------------------------------------------------------------

	/**
	 * Enables the APCP protocol
	 * 
	 * @param isEnabled
	 *        if true APCP is enabled
	 */
	public void setAPCPEnabled(boolean isEnabled) {
		m_apcpEnabled = isEnabled;
	}

	/**
	 * Sets that SSLv3 should be used instead of SSL.
	 * 
	 * @param useSSLV3
	 *        true means use SSLv3
	 */
	public void setUseSSLV3(boolean useSSLV3) {
		m_useSSLV3 = useSSLV3;
	}

	/**
	 * Enables video to be sent over SSL.
	 * 
	 * @param useSSL
	 *        if true will connect using SSL
	 */
	public void setVideoOverSSL(boolean useSSL) {
		this.m_videoOverSSL = useSSL;
	}

	/**
	 * Sets the video encoding, one of the ENCODING_ constants.
	 */
	public void setVideoEncoding(int encoding) {
		m_videoEncoding = encoding;
	}

	/**
	 * If true the server certificate's public key is checked against the configured server public key.
	 */
	public void setValidateServerCertificate(boolean validate) {
		m_validateServerCertificate = validate;
	}

	/**
	 * Sets the public key used to validate the server one and two parts of a public key.
	 * Both must be specified or neither should be passed in.
	 */
	public void setServerPublicKey(String publicKey1, String publicKey2) {
		m_serverPublicKey1 = publicKey1;
		m_serverPublicKey2 = publicKey2;
	}

	/**
	 * @return the server's public key modulus in hex, or null if not set
	 */
	public String getServerPublicKey1() {
		return m_serverPublicKey1;
	}

	/**
	 * @return the server's public key exponent in hex, or null if not set
	 */
	public String getServerPublicKey2() {
		return m_serverPublicKey2;
	}

	/**
	 * @return true if video is being sent over SSL.
	 */
	public boolean getVideoOverSSL() {
		return m_videoOverSSL;
	}

	/**
	 * @return true if the APCP protocol is currently enabled
	 */
	public boolean isAPCPEnabled() {
		return m_apcpEnabled;
	}

	/**
	 * Sets APCP Capabilities.
	 * 
	 * @param apcpCaps
	 *        the APCP capabilities
	 */
	public void setAPCPCapabilities(int apcpCaps) {
		m_apcpCapabilities = apcpCaps;
	}

	/**
	 * Gets APCP Capabilities.
	 */

	public int getAPCPCapabilities() {
		return m_apcpCapabilities;
	}

	/**
	 * Adds a listener to receive AVSP property events.
	 */
	public void addListener(AvspListener listener) {
		m_propertyChangeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Removes a listener.
	 */
	public void removeListener(AvspListener listener) {
		m_propertyChangeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Sets an AVSP property and fires a property change event with the old and the new value.
	 */
	public void setAVSPProperty(String name, Object value) {
		Object oldValue = m_propertyList.put(name, value);
		m_propertyChangeSupport.firePropertyChange(name, oldValue, value);
	}

	/**
	 * Returns an AVSP property. They are retrieved by name. null is returned if the property is not set.
	 */
	public Object getAVSPProperty(String name) {
		return m_propertyList.get(name);
	}

	/**
	 * Sets the port used for the AVSP primary stream.
	 * 
	 * @param portNum
	 *        the port number to set
	 */
	public void setPrimaryPort(int portNum) {
		m_primaryPort = portNum;
	}

	/**
	 * Gets the port used for the AVSP primary stream.
	 */
	public int getPrimaryPort() {
		return m_primaryPort;
	}

	/**
	 * Sets the port used for the AVSP secondary stream. This should be set before connecting.
	 * 
	 * @param portNum
	 *        the port number to set
	 */
	public void setSecondaryPort(int portNum) {
		m_secondaryPort = portNum;
	}

	/**
	 * Gets the port used for the AVSP secondary stream.
	 */
	public int getSecondaryPort() {
		return m_secondaryPort;
	}

	/**
	 * Sets the user name/password to use when connecting to the appliance.
	 */
	public void setCredentials(String userName, String password) {
		m_userName = userName;
		m_password = password;

	}

	// -------------------------------------------------------------------------
	// KVMSession Interface Implementation
	// -------------------------------------------------------------------------

	/**
	 * Connects to the given host on the primary port.
	 * 
	 * @param address
	 *        the host address to connect to
	 */
	public void connect(String address) throws IOException {

		try {
			setProperty("SESSION_STATE", "CONNECTING");

			// store the last Host that it used for connecting.
			m_remoteAddress = address;

			// establish the DataOutputStream used for sending requests (primary socket).

			m_primarySocket = ProtocolAPCP.getAvspPrimarySocket(address, m_primaryPort, m_apcpCapabilities, this);

			setIOStreams(m_primarySocket.getInputStream(), m_primarySocket.getOutputStream());

		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Sets the socket I/O streams
	 */
	protected void setIOStreams(InputStream inStream, OutputStream outStream) throws IOException {
		m_primaryInputStream = new DataInputStream(inStream);
		m_primaryOutputStream = new DataOutputStream(outStream);

		m_requestManager = new PacketManager(this, m_primaryOutputStream) {
			public void sendRequest(KvmPacket req) {
				if (m_packetTrace != null) {
					m_packetTrace.println(" Primary >>> packet type( 0x" + Integer.toHexString(req.getPacketId()) + ") name (" + req.getDisplayString() + ") of length (" + req.getTotalLength() + ").");
				}
				if (req instanceof AvspPacket) {
					if (((AvspPacket) req).getPacketLength() == 0) {
						getDebugLog().println(" Bad packet length for: " + req.getDisplayString());
					}
				}
				super.sendRequest(req);
			}
		};

		// start the image receiver thread
		inputProcessor = new SessionInputThread();
		inputProcessor.start();

		// send credentials to get connected
		UserLoginRequest ulr = new UserLoginRequest((m_protocolMajorVersion >= 2));
		ulr.setCredentials(m_userName, m_password);
		ulr.setShareMode(0);

		getRequestManager().sendRequest(ulr);

		fireSessionRunning();
	}

	/** used in RIP mode, this is called when "securely connect" is invoked */
	public void connectToRip(String ripAddress, String ripId, int channelNum, boolean apcpEnabled, boolean shareMode) throws IOException, Exception {
		// store the last Host that it used for connecting.
		m_remoteAddress = ripAddress;
		m_primarySocket = connectSSLSocket(ripAddress, m_primaryPort, apcpEnabled);
		m_primarySocket.setReceiveBufferSize(8192);

		InputStream inStream = m_primarySocket.getInputStream();
		if (m_logVideo) {
			inStream = new LogableInputStream(inStream);
		}

		m_primaryInputStream = new DataInputStream(m_primaryInputStream);
		m_primaryInputStream = new DataInputStreamEndian(inStream, m_primarySocket);
		m_primaryOutputStream = new DataOutputStream(new BufferedOutputStream(m_primarySocket.getOutputStream()));

		m_requestManager = new PacketManager(this, m_primaryOutputStream) {
			public void sendRequest(KvmPacket req) {
				if (m_packetTrace != null) {
					m_packetTrace.println(" Primary >>> packet type( 0x" + Integer.toHexString(req.getPacketId()) + ") name (" + req.getDisplayString() + ") of length (" + req.getTotalLength() + ").");
				}
				if (req instanceof AvspPacket) {
					if (((AvspPacket) req).getPacketLength() == 0) {
						getDebugLog().println(" Bad packet length for: " + req.getDisplayString());
					}
				}

				super.sendRequest(req);
			}
		};

		// if there is an existing mouse manager, stop it
		if (m_mouseRequestManager != null) {
			m_mouseRequestManager.stopThread();
		}

		m_mouseRequestManager = new MousePacketManager(this, m_primaryOutputStream, 10, MAX_UNACKD_MOUSE_PACKET_COUNT);

		// the receiver thread of a previous connection stops
		if (inputProcessor != null) {
			inputProcessor.stopThread();
			inputProcessor = null;
		}

		// log in to the RIP server
		reconnectToRip(ripId, channelNum, shareMode);
	}

	/**
	 * Sends a login on the existing primary socket to connect the user to a particular RIP ID and channel, then starts the receiver thread unless
	 * one is running.
	 */
	public void reconnectToRip(String ripId, int portId, boolean shareMode) throws IOException {

		UserLoginRequest ulr = new UserLoginRequest((m_protocolMajorVersion >= 2));

		ulr.setCredentials(m_userName, m_password);
		ulr.setRipId(ripId);
		ulr.setChannelId(portId);
		ulr.setShareMode(0);
		ulr.setClientRandom(m_clientRandomNumber);
		ulr.setShareMode(shareMode ? 1 : 0);

		getRequestManager().sendRequest(ulr);

		// start the image receiver thread, unless it already reads the stream
		if (inputProcessor == null || !inputProcessor.isAlive()) {
			inputProcessor = new SessionInputThread();
			inputProcessor.start();
		}
	}

	/**
	 * Connects to a target port.
	 * 
	 * @param address
	 *        address of the appliance to connect to.
	 * @param portId
	 *        the id of the port to connect to.
	 * @param channelId
	 *        the channel id
	 * @param aPCPEnabled <code>true</code> if APCP is enabled
	 * @param shareMode <code>true</code> if into sharing mode
	 * @throws Exception
	 *         When an I/O error occurs.
	 */
	public void connectToPort(String address, int portId, int channelId, boolean aPCPEnabled, boolean shareMode) throws Exception {

		try {
			setAPCPEnabled(aPCPEnabled);
			setProperty("SESSION_STATE", "CONNECTING");

			// store the last Host that it used for connecting.
			m_remoteAddress = address;

			if (aPCPEnabled) {
				m_primarySocket = new Socket(address, m_primaryPort);
				m_primarySocket.setTcpNoDelay(true);
				m_primarySocket.setReceiveBufferSize(INPUT_BUFFER_SIZE);
				m_primarySocket = ProtocolAPCP.getAvspPrimarySocket(m_primarySocket, m_apcpCapabilities, this);
			} else {
				m_primarySocket = connectSSLSocket(address, m_primaryPort, aPCPEnabled);
			}

			connectToPort(m_primarySocket, portId, channelId, shareMode);

		} catch (ConnectException e) {
			getDebugLog().println(" Connection failed with exception: " + e.getMessage());
			setProperty("SESSION_STATE", "CONNECTION_FAILED");
		} catch (Throwable t) {
			getDebugLog().println(" Connection failed.");
			setProperty("SESSION_STATE", "CONNECTION_FAILED");
		}
	}

	/**
	 * Uses an existing socket to connect to a particular target port.
	 * 
	 * @param primarySocket
	 *        A socket that has been reserved for this connection but not yet used for communication. Required.
	 * @param portId
	 *        the id of the port to connect to.
	 * @param channelId
	 *        the channel id.
	 * @param apcpEnabled <code>true</code> if APCP is enabled
	 * @param shareMode <code>true</code> if into sharing mode
	 * @throws Exception
	 *         When an I/O error occurs.
	 */
	public void connectOnSocket(Socket primarySocket, int portId, int channelId, boolean apcpEnabled, boolean shareMode) throws Exception {
		if (primarySocket == null) {
			throw new RuntimeException("null socket specified.");
		}

		try {
			m_apcpEnabled = apcpEnabled;
			m_remoteAddress = primarySocket.getInetAddress().getHostAddress();

			if (apcpEnabled) {
				m_primaryPort = primarySocket.getPort();
				m_secondaryPort = primarySocket.getPort();

				primarySocket = ProtocolAPCP.getAvspPrimarySocket(primarySocket, m_apcpCapabilities, this);
			}
			connectToPort(primarySocket, portId, channelId, shareMode);

		} catch (ConnectException e) {
			e.printStackTrace();
			setProperty("SESSION_STATE", "CONNECTION_FAILED");
		} catch (IOException e) {
			e.printStackTrace();
			setProperty("SESSION_STATE", "CONNECTION_FAILED");
		}

	}

	/**
	 * This method uses a provided socket
	 * 
	 * @param primarySocket
	 *        the primary socket to use
	 * @param portId
	 *        the port ID
	 * @param channelId
	 *        the channel id
	 * @param shareMode <code>true</code> if into sharing mode
	 * @throws Exception
	 *         If anything goes wrong
	 */
	public void connectToPort(Socket primarySocket, int portId, int channelId, boolean shareMode) throws Exception {
		// establish the DataOutputStream used for sending requests & mouse data

		try {
			setProperty("SESSION_STATE", "CONNECTING");

			m_primarySocket = primarySocket;

			m_primaryInputStream = new DataInputStreamEndian(m_primarySocket.getInputStream(), null);
			m_primaryInputStream = new DataInputStream(m_primaryInputStream);

			m_primaryOutputStream = new DataOutputStream(new BufferedOutputStream(m_primarySocket.getOutputStream()));

			m_requestManager = new PacketManager(this, m_primaryOutputStream) {
				public void sendRequest(KvmPacket req) {
					if (m_packetTrace != null) {
						m_packetTrace.println(" Primary >>> packet type( 0x" + Integer.toHexString(req.getPacketId()) + ") name (" + req.getDisplayString() + ") of length (" + req.getTotalLength() + ").");
					}
					if (req instanceof AvspPacket) {
						if (((AvspPacket) req).getPacketLength() == 0) {
							getDebugLog().println(" Bad packet length for: " + req.getDisplayString());
						}
					}
					super.sendRequest(req);
				}
			};

			if (m_mouseRequestManager != null) {
				m_mouseRequestManager.stopThread();
			}

			m_mouseRequestManager = new MousePacketManager(this, m_primaryOutputStream, 10, MAX_UNACKD_MOUSE_PACKET_COUNT);

			if (inputProcessor != null) {
				inputProcessor.stopThread();
			}

			// start the image receiver thread
			inputProcessor = new SessionInputThread();
			inputProcessor.start();

		} catch (ConnectException e) {
			e.printStackTrace();
			setProperty("SESSION_STATE", "CONNECTION_FAILED");
		}
		loginToPort(portId, channelId, shareMode);

	}

	/**
	 * Sends a login on the already opened primary port
	 * 
	 * @param portId
	 *        the port ID
	 * @param channelId
	 *        the channel id
	 * @param shareMode <code>true</code> if into sharing mode
	 * @throws IOException, Exception In case of the login fails or is not allowed.
	 */
	public void loginToPort(int portId, int channelId, boolean shareMode) throws IOException, Exception {
		// send credentials to get connected.
		try {
			UserLoginRequest ulr = new UserLoginRequest((m_protocolMajorVersion >= 2));

			ulr.setCredentials(m_userName, m_password);
			ulr.setShareMode(0);
			ulr.setPortId(portId);
			ulr.setChannelId(channelId);
			ulr.setClientRandom(m_clientRandomNumber);
			ulr.setShareMode(shareMode ? 1 : 0);
			getRequestManager().sendRequest(ulr);

		} catch (Exception e) {
			e.printStackTrace();
			setProperty("SESSION_STATE", "CONNECTION_FAILED");
			closeConnection();
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Processes a KVM Session log file. Real-time processing of the log is done however the data is written to a temp file while it is read from the source
	 * file.
	 */
	public void processFile(File file) throws IOException {
		try {
			m_processingFile = true;
			FileInputStream inStream = new FileInputStream(file);

			File tempFile = File.createTempFile("kvmsession", "out");
			FileOutputStream tempOut = new FileOutputStream(tempFile);

			m_primaryOutputStream = new DataOutputStream(new FileOutputStream("avsp_command.out"));

			int firstChar = inStream.read();
			if (firstChar == 0x44) { // D
				int secondChar = inStream.read();
				if (secondChar == 0x56) { // V
					int thirdChar = inStream.read();
					if (thirdChar == 0x43) { // C
						// read the header up to ":END"
						StringBuffer header = new StringBuffer();
						while (header.length() < 1024) {
							int authChar = inStream.read();
							if (authChar == 0x3a) {
								// colon entered, check for "END"
								int endChar1 = inStream.read();
								if (endChar1 == 0x45) { // E
									int endChar2 = inStream.read();
									if (endChar2 == 0x4E) // N
									{
										int endChar3 = inStream.read();
										if (endChar3 == 0x44) { // D
											// at end of header
											break;
										}
										header.append((char) authChar).append((char) endChar1).append((char) endChar2).append((char) endChar3);
										continue;
									}
									header.append((char) authChar).append((char) endChar1).append((char) endChar2);
									continue;
								}
								header.append((char) authChar).append((char) endChar1);
								continue;
							}
							header.append((char) authChar);
						}
						getDebugLog().println("  Read header from file: " + header.toString());
						if (header.length() >= 1024) {
							inStream.close();
							tempOut.close();
							m_primaryOutputStream.close();
							throw new IOException("Unable to read header.");
						}

						String tempHeader = header.toString();
						tempHeader = tempHeader.toLowerCase();
						int formatIndex = tempHeader.indexOf("format=");

						if (formatIndex != -1) {
							int formatIndexEnd = tempHeader.indexOf(" ", formatIndex + 7);
							if (formatIndexEnd != -1) {
								String fType = tempHeader.substring(formatIndex + 7, formatIndexEnd).trim();
								int inputFormat = 1;
								try {
									inputFormat = Integer.parseInt(fType);
								} catch (NumberFormatException ex) {
									ex.printStackTrace();
								}

								m_controlStreamPacketReceiver.setInputFormat(inputFormat);
							}
						}

					} else {
						inStream.close();
						inStream = new FileInputStream(file);
					}
				} else {
					inStream.close();
					inStream = new FileInputStream(file);
				}
			} else {
				inStream.close();
				inStream = new FileInputStream(file);
			}

			// the session's streams replace the command stream
			m_primaryOutputStream.close();
			setIOStreams(inStream, tempOut);

		}

		catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IOException(ex.getMessage());
		}
	}

	public void criticalError(Throwable t) {
		t.printStackTrace();
	}

	/**
	 * Starts the keep alive thread, sends a message every 10-seconds to ensure the connection is not closed.
	 */
	public void startKeepAliveThread() {
		keepAliveThread = new KeepAliveThread();
		keepAliveThread.start();
	}

	/** Stops the keep alive thread. */
	public void stopKeepAliveThread() {
		if (keepAliveThread != null) {
			keepAliveThread.stopThread();
		}
	}

	/**
	 * If true, enables the test pattern
	 */
	public void showTestPattern(boolean isDisplayed) {
		getRequestManager().sendRequest(new TestPatternMessage((isDisplayed ? (byte) 1 : (byte) 0)));
	}

	/** call this as the last thing you do to allow video packets in. */
	public void startVideo() throws IOException {
		setProperty("SESSION_STATE", "RUNNING");

		m_requestManager.sendRequest(new VideoEnableRequest(true));

		// set video to display area of size 1024x768 on display set to scale mode 1:1
		m_requestManager.sendRequest(new SetDisplayAreaRequest(1024, 768));
		m_requestManager.sendRequest(new SetScaleModeOnetoOne());

		// signal gui session is running
		fireSessionRunning();

		// if there is an existing mouse manager, stop it
		if (m_mouseRequestManager != null) {
			m_mouseRequestManager.stopThread();
		}

		m_mouseRequestManager = new MousePacketManager(this, m_primaryOutputStream, 10, MAX_UNACKD_MOUSE_PACKET_COUNT);
	}

	/**
	 * Sets up and opens the video connection on the secondary port.
	 * 
	 * @throws Exception
	 *         if a network error occurs.
	 */
	public void openVideoConnection() throws Exception {
		if (m_processingFile == false) {
			if (m_apcpEnabled) {
				m_secondarySocket = ProtocolAPCP.getAvspSecondarySocket(m_remoteAddress, m_secondaryPort, m_apcpCapabilities, this);
			} else {
				if (m_videoOverSSL) {
					m_secondarySocket = connectSSLSocket(m_remoteAddress, m_secondaryPort, false);
				} else {
					m_secondarySocket = new Socket(m_remoteAddress, m_secondaryPort);
				}
				m_secondarySocket.setTcpNoDelay(true);
				m_secondarySocket.setReceiveBufferSize(INPUT_BUFFER_SIZE);
			}

			Object timeoutObj = getProperty("video_socket_timeout");
			int timeout = 30000;
			if (timeoutObj != null) {
				Integer timeoutValue = null;
				try {
					if (timeoutObj instanceof Integer) {
						timeoutValue = (Integer) timeoutObj;
					} else {
						timeoutValue = new Integer(timeoutObj.toString().trim());
					}
					timeout = timeoutValue;
				} catch (NumberFormatException ex) {
					getDebugLog().println(CTXT, "Invalid video socket timeout \"" + timeoutObj.toString() + "\"");
				}
			}

			m_secondarySocket.setSoTimeout(timeout);

			setVideoPacketStreams(m_secondarySocket.getInputStream(), m_secondarySocket.getOutputStream());

			VideoChannelAuthenticationRequest cr = new VideoChannelAuthenticationRequest();
			cr.setClientRandom(m_clientRandomNumber);
			cr.setApplianceRandom(m_applianceRandomNumber);

			synchronized (this) {
				m_requestManager2.sendRequest(cr);
			}

			//Start the video thread
			m_videoDecoderSession.resumeSession();
		}
	}

	public void closeConnection() throws IOException {

		if (m_processingFile) {
			System.out.println("KVMSession session shutdown is waiting for decoder input to be consumed.");

			m_videoDecoderSession.waitForDecoderInputConsumed(0);
			System.out.println("KVMSession session decoder input has been consumed.");
		}

		getDebugLog().println("AVSP closeConnection called.");
		// stop the keep alive thread
		if (keepAliveThread != null) {
			keepAliveThread.stopThread();
			keepAliveThread = null;
		}

		if (inputProcessor != null) {
			inputProcessor.stopThread();
			inputProcessor = null;
		}

		if (m_videoInputThread != null) {
			m_videoInputThread.stopThread();
			m_videoInputThread = null;
		}

		if (m_videoDecoderSession != null) {
			m_videoDecoderSession.stopSession();
		}

		if (m_primarySocket != null) {
			m_primarySocket.close();
			m_primarySocket = null;
		}

		if (m_secondarySocket != null) {
			m_secondarySocket.close();
			m_secondarySocket = null;
		}

		if (m_mouseRequestManager != null) {
			m_mouseRequestManager.stopThread();
			m_mouseRequestManager = null;
		}

		if (m_requestManager != null) {
			m_requestManager.stopThread();
			m_requestManager = null;
		}

		if (m_requestManager2 != null) {
			m_requestManager2.stopThread();
			m_requestManager2 = null;
		}

		if (m_primaryInputStream != null) {
			m_primaryInputStream.close();
		}

		if (m_videoInputStream != null) {
			m_videoInputStream.close();
		}

		if (m_logableInputStream != null) {
			m_logableInputStream.close();
		}

		fireConnectionClosed();
	}

	/** Sets up the video packet retrieval thread. */
	void setVideoPacketStreams(InputStream inStream, OutputStream outStream) throws Exception {
		if (m_logVideo) {
			LogableInputStream logStream = new LogableInputStream(inStream);
			logStream.setOutputStream(m_videoLogStream);
			inStream = logStream;
		}

		m_videoOutputStream = new DataOutputStream(new BufferedOutputStream(outStream));
		m_videoInputStream = new DataInputStream(new BufferedInputStream(inStream));

		m_requestManager2 = new PacketManager(this, m_videoOutputStream) {
			public void sendRequest(KvmPacket req) {
				if (m_packetTrace != null) {
					m_packetTrace.println(" Video >>> packet type( 0x" + Integer.toHexString(req.getPacketId()) + ") name (" + req.getDisplayString() + ") of length (" + req.getTotalLength() + ").");
				}
				if (req instanceof AvspPacket) {
					if (((AvspPacket) req).getPacketLength() == 0) {
						getDebugLog().println(" Bad packet length for: " + req.getDisplayString());
					}
				}

				super.sendRequest(req);
			}
		};
		m_videoInputThread = new VideoInputThread();
		m_videoInputThread.start();
	}

	public void notifyVideoPacketReceived() {
		try {
			synchronized (m_videoAcknowledgeRequest) {
				++m_unacknowledgedPacketCount;
				if (m_unacknowledgedPacketCount >= m_videoAckTrigger) {
					if (m_videoAcknowledgeRequest.isSendPending()) {
						m_videoAcknowledgeRequest.addToAckCount(m_unacknowledgedPacketCount);
					} else {
						m_videoAcknowledgeRequest.setAckCount(m_unacknowledgedPacketCount);
						if (m_processingFile == false) {
							if (m_requestManager2 != null) {
								m_requestManager2.sendRequest(m_videoAcknowledgeRequest);
							} else if (m_requestManager != null) {
								m_requestManager.sendRequest(m_videoAcknowledgeRequest);
							}
						}
					}
					m_unacknowledgedPacketCount = 0;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void sendSharingResponse(int slot, int status) throws IOException {
		SharingResponseMessage response = new SharingResponseMessage();
		response.setId(slot);
		response.setResponse(status);
		m_requestManager.sendRequest(response);
	}

	protected SharingRequestHandler m_sharingRequestHandler;

	public void setSharingRequestHandler(SharingRequestHandler handler) {
		m_sharingRequestHandler = handler;
	}

	public void recivedSharingRequest(int slot, int connection, String username) {
		if (m_sharingRequestHandler != null) {
			m_sharingRequestHandler.handlerSharingRequest(slot, connection, username);
		}
	}

	/**
	 * Thread that receives video packets sent to the secondary port.
	 */
	class VideoInputThread extends Thread {
		boolean m_stopThread = false;

		VideoInputThread() {
			super("AVSP Video Input");
		}

		public void run() {
			try {
				while (!m_stopThread) {
					KvmPacket pkt = m_videoStreamPacketReceiver.receive(m_videoInputStream, (m_logSession ? m_logStream : null), false);
					m_receivedPacketCount++;
					for (int ix = 0; ix < m_sessionAgentList.size(); ix++) {
						getSessionAgentAt(ix).processPacket(pkt);
					}
					if (m_closeLogFilePending) {
						// time to close the output log file
						// (do this in the thread here since it may be writing to it)
						m_logSession = false;
						if (m_logStream != null) {
							m_logStream.close();
						}
						m_logStream = null;
						m_closeLogFilePending = false;
						setProperty("RECORDING_ACTIVE", Boolean.FALSE);
					}

					if (pkt != null) {
						m_responseHandler.processPacket(pkt);
					} else { // null return is the end of the stream
						if (getDebugLog().isEnabled()) {
							getDebugLog().println(" End of file, session input thread terminated.");
						}
						closeConnection();
						break;
					}
				}
				getDebugLog().println("AVSP: video socket packet processing stopped.");
			}

			catch (Throwable ex) {
				getDebugLog().println(" AVSP KVMSession Error: " + ex.getMessage());
				ex.printStackTrace();
				criticalError(ex);
			}
		}

		/** Marks this thread as terminated and will soon finish it's run() method. */
		public void stopThread() {
			m_stopThread = true;
		}
	}

	/** Thread that receives packets sent to the primary port. */
	class SessionInputThread extends Thread {
		boolean m_stopThread = false;

		SessionInputThread() {
			super("AVSP Session Receive");
		}

		public void run() {
			try {
				while (!m_stopThread) {
					KvmPacket pkt = m_controlStreamPacketReceiver.receive(m_primaryInputStream, (m_logSession ? m_logStream : null), true);
					m_receivedPacketCount++;
					for (int ix = 0; ix < m_sessionAgentList.size(); ix++) {
						getSessionAgentAt(ix).processPacket(pkt);
					}

					if (m_closeLogFilePending) {
						// time to close the output log file
						// (do this in the thread here since it may be writing to it)
						m_logSession = false;
						if (m_logStream != null) {
							m_logStream.close();
						}
						m_logStream = null;
						m_closeLogFilePending = false;
						setProperty("RECORDING_ACTIVE", Boolean.FALSE);
					}

					if (pkt != null) {
						m_responseHandler.processPacket(pkt);
					} else { // null return is the end of the stream
						closeConnection();
						break;
					}
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
				criticalError(ex);
				stopVideoDecoders();
			}
		}

		/** Marks this thread as terminated and will soon finish it's run() method. */
		public void stopThread() {
			m_stopThread = true;
		}
	}

	/** Periodically sends a keep alive packet to the session to ensure it remains open. */
	class KeepAliveThread extends Thread {
		private static final int KEEP_ALIVE_INTERVAL = 10000;

		boolean m_stopThread = false;

		KeepAliveThread() {
			setName("KVM Keep Alive");
			setDaemon(true);
		}

		/** main loop */
		public void run() {
			KeepAliveRequest request = new KeepAliveRequest();

			while (!m_stopThread) {
				try {
					PacketManager requestManager = getRequestManager();
					if (requestManager != null) {
						requestManager.sendRequest(request);
					}
					Thread.currentThread().sleep(KEEP_ALIVE_INTERVAL);
				} catch (Throwable ex) {
					criticalError(ex);
					return;
				}
			}
			getDebugLog().println("Keep-alive thread shutting down.");
		}

		/** Stops the keep alive thread */
		public void stopThread() {
			m_stopThread = true;
		}
	}

	/**
	 * Opens a connected socket:
	 * <p>
	 * <li>If APCP is enabled get an APCP socket</li>
	 * <li>If APCP is not enabled open a SSL socket</li>
	 * <p>
	 * If the socket is not opened an exception is raised. Processing would immediately be aborted.
	 * 
	 * @param host
	 *        the remote address
	 * @param port
	 *        the remote port
	 * @param isAPCPEnabled
	 *        set to true if APCP is enabled
	 * @return a new socket, it is already connected
	 * @throws Exception
	 */
	private Socket connectSSLSocket(String host, int port, boolean isAPCPEnabled) throws Exception {
		Socket socket = null;
		if (isAPCPEnabled) {
			socket = ProtocolAPCP.getAvspPrimarySocket(host, port, m_apcpCapabilities, this);
		} else {
			if (m_useAVRChiphers) {
				socket = new Socket(host, port);
				socket = SSLHelper.createSSLSocket(socket, host, port, 30000, null, null, null);
				socket.setTcpNoDelay(true);
			} else {
				SSLContext context = null;
				String sslMethod = (this.m_useSSLV3) ? "SSLv3" : "SSL";
				context = SSLContext.getInstance(sslMethod);
				getDebugLog().println(" SSL: context protocol = " + context.getProtocol());
				X509TrustManager trustManager = new X509TrustManager() {

					public void checkClientTrusted(X509Certificate[] certificateChain, String authType) throws CertificateException {
						getDebugLog().println(" SSL: checkClientTrusted() called.");
					}

					public void checkServerTrusted(X509Certificate[] certificateChain, String authType) throws CertificateException {
						getDebugLog().println(" SSL: checkServerTrusted() called.");

						boolean authenticatedConnection = false;

						if (m_validateServerCertificate == true) {
							if (m_serverPublicKey1 != null) {
								for (int i = 0; i < certificateChain.length; i++) {
									PublicKey pubKey = certificateChain[i].getPublicKey();

									if (pubKey instanceof RSAPublicKey) {
										RSAPublicKey rsaPublicKey = (RSAPublicKey) pubKey;

										BigInteger keyReceived = new BigInteger(m_serverPublicKey1.trim(), 16); // 16 for hex
										if (keyReceived.equals(rsaPublicKey.getModulus())) {
											// first part of key is authenticated, check second part
											if (m_serverPublicKey2 == null) {
												break;
											}

											keyReceived = new BigInteger(m_serverPublicKey2.trim(), 16); // 16 for hex
											if (keyReceived.equals(rsaPublicKey.getPublicExponent())) {
												authenticatedConnection = true;
												break;
											}
										}
									}
								}
							}

							if (authenticatedConnection == false) {
								throw new CertificateException("Failed to authenticate server connection.");
							}
						} // if m_validateServerCertificate == true
					}

					public X509Certificate[] getAcceptedIssuers() {
						getDebugLog().println(" SSL: getAcceptedIssuers() called.");
						return new X509Certificate[0];
					}
				};

				context.init(null, new TrustManager[] { trustManager }, null);
				socket = new Socket(host, port);
				socket = context.getSocketFactory().createSocket(socket, host, port, true);

				// cipher suites enabled on the socket
				String ciphers[] = { "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA", "SSL_RSA_WITH_3DES_EDE_CBC_SHA" };

				String[] protocols = ((SSLSocket) socket).getSupportedProtocols();
				for (int i = 0; i < protocols.length; i++) {
					getDebugLog().println("   " + protocols[i]);
				}

				if (m_useSSLV3) {
					((SSLSocket) socket).setEnabledProtocols(new String[] { "SSLv3" });
				}

				((SSLSocket) socket).setEnabledCipherSuites(ciphers);
			}
		}

		return socket;

	}

	/** @return the primary input stream */
	public DataInputStream getInputStream() {
		return m_primaryInputStream;
	}

	/** @return the secondary (video) output stream */
	public DataOutputStream getSecondaryOutputStream() {
		return m_videoOutputStream;
	}

	public int getApplianceRandomNumber() {
		return m_applianceRandomNumber;
	}

	public int getClientRandomNumber() {
		return m_clientRandomNumber;
	}

	public void setApplianceRandomNumber(int applianceRandomNumber) {
		m_applianceRandomNumber = applianceRandomNumber;
	}

	/**
	 * If true, SSLv3 is used instead of SSL.
	 */
	protected boolean m_useSSLV3 = false;

	/** If APCP is enabled then this set to true */
	protected boolean m_apcpEnabled = false;

	/** The server's public key modulus in hex */
	protected String m_serverPublicKey1 = null;

	/** The server's public key exponent in hex */
	protected String m_serverPublicKey2 = null;

	/** APCP capabilities passed to ProtocolAPCP. */
	protected int m_apcpCapabilities = 5;

	/** The id of the selected server, used for power messages */
	protected String m_selectedServer;

	/**
	 * If set to true then if the server public key has been specified it will be used to validate the call otherwise all public keys and certificates
	 * are accepted.
	 */
	protected boolean m_validateServerCertificate = false;

	/** Debug log of this session */
	protected LogAgentInterface m_debugLog = DefaultLogAgent.getInstance();

	protected Dvc7ToRGBDecoder m_dvc7Decoder = new Dvc7ToRGBDecoder();
	protected Dvc7GrayToRGBDecoder m_dvc7grayDecoder = new Dvc7GrayToRGBDecoder();
	protected Dvc15PacketDecoder m_dvc15Decoder = new Dvc15PacketDecoder();
	protected ASpeedDecoder m_aspeedDecoder;
	protected TextModeDecoder m_textDecoder = new TextModeDecoder();

	/**
	 * Message sent to the target receiving video data that tells it the last acknowledged number of imagery packets.
	 */
	protected VideoAcknowledgeRequest m_videoAcknowledgeRequest = new VideoAcknowledgeRequest(0);

	/**
	 * The packet log, written to the file named by the system property "packetTrace" unless it is "0".
	 */
	protected PrintStream m_packetTrace;

	public void startSession() {
	}

	/**
	 * Logs the given <code>message</code> with its context to the debug log.
	 * 
	 * @param context
	 *        The message's context to log.
	 * @param message
	 *        The message to log.
	 */
	public void logInfo(String context, String message) {
		getDebugLog().println(context + ": " + message);
	}

	/**
	 * Logs the given error <code>message</code> with its context to the debug log.
	 * 
	 * @param context
	 *        The message's context to log.
	 * @param message
	 *        The message to log.
	 */
	public void logError(String context, String message) {
		getDebugLog().println(context + ": " + message);
	}

	/**
	 * Logs the given error <code>message</code> with its context to the debug log and prints the stack trace of the provided
	 * <code>throwable</code>.
	 * 
	 * @param context
	 *        The message's context to log.
	 * @param message
	 *        The message to log.
	 * @param throwable The throwable whose stack trace is printed
	 */
	public void logError(String context, String message, Throwable throwable) {
		getDebugLog().println(context + ": " + message);
		throwable.printStackTrace();
	}

	/**
	 * Get the major version of the protocol.
	 * 
	 * @return the major version of the protocol.
	 */
	public int getProtocolMajorVersion() {
		return m_protocolMajorVersion;
	}

	/**
	 * Sets the version of the protocol to use.
	 * 
	 * @param protocolVersion
	 *        The version of the protocol, 1 or 2
	 * @throws RuntimeException
	 *         if the protocol version is not supported.
	 */
	public void setProtocolVersion(int protocolVersion) {
		switch (protocolVersion) {
		case 1:
		case 2:
			m_protocolMajorVersion = protocolVersion;
			break;

		default:
			throw new RuntimeException("Unsupported major version: " + protocolVersion);
		}
	}

	/**
	 * @return true if logging is enabled.
	 */
	public boolean getIsLoggingEnabled() {
		return m_isLoggingEnabled;
	}

	/**
	 * Sends a request for video setup properties.
	 */
	public void requestVideoSetup() {
		if (getRequestManager() != null) {
			if (m_debugLog.isEnabled()) {
				m_debugLog.println("AVSP: Requesting video setup properties.");
			}

			getRequestManager().sendRequest(new RequestVideoSetupMessage());
		}
	}

	/**
	 * Sends a request to the target on the primary socket to auto-adjust its video.
	 */
	public void requestAutoVideoAdjust() {
		if (getRequestManager() != null) {
			if (m_debugLog.isEnabled()) {
				m_debugLog.println("AVSP: Sending auto video adjust request.");
			}

			getRequestManager().sendRequest(new AutoVideoAdjust());
		}
	}

	/**
	 * Sends a request to the avsp target locked onto the socket #1 to change the value of video fine adjust.
	 * 
	 * @param adjustValue
	 *        New fine adjust value.
	 */
	public void setVideoFineAdjust(int adjustValue) {
		if (getRequestManager() != null) {
			getRequestManager().sendRequest(new SetFineAdjustMessage(adjustValue));
		}
	}

	/**
	 * Sends a request to the avsp target locked onto the socket #1 to change the pixel noise threshold.
	 * 
	 * @param value
	 *        New threshold value.
	 */
	public void setPixelNoiseThreshold(int value) {
		if (getRequestManager() != null) {
			getRequestManager().sendRequest(new SetNoiseThresholdMessage(value));
		}
	}

	/**
	 * Sends a request to the avsp target locked onto the socket #1 to change the horizontal video adjust.
	 * 
	 * @param value
	 *        New horizontal position value.
	 */
	public void setHorizontalAdjust(int value) {
		if (getRequestManager() != null) {
			getRequestManager().sendRequest(new SetHorizontalPositionMessage(value));
		}
	}

	/**
	 * Sends a request to the avsp target locked onto the socket #1 to change the vertical video adjust.
	 * 
	 * @param value
	 *        New vertical position value.
	 */
	public void setVerticalAdjust(int value) {
		if (getRequestManager() != null) {
			getRequestManager().sendRequest(new SetVerticalPositionMessage(value));
		}
	}

	/**
	 * Sends a request to the avsp target locked onto the socket #1 to change the contrast.
	 * 
	 * @param value
	 *        New contrast value.
	 */
	public void setVideoContrast(int value) {
		if (getRequestManager() != null) {
			getRequestManager().sendRequest(new SetVideoContrastMessage(value));
		}	}

	/**
	 * Sends a request to the avsp target locked onto the socket #1 to change the brightness.
	 * 
	 * @param value
	 *        New brightness value.
	 */
	public void setVideoBrightness(int value) {
		if (getRequestManager() != null) {
			getRequestManager().sendRequest(new SetVideoBrightnessMessage(value));
		}
	}

	/**
	 * Changes the priority of this client's video.
	 * 
	 * @param value
	 *        the priority of this client's video.
	 */
	public void setVideoPriority(int value) {
		getDebugLog().println("AVSP Session: sending video priority request (val=" + value + ").");
		PacketManager mgr = getRequestManager();
		if (mgr != null) {
			mgr.sendRequest(new SetVideoPriorityMessage(value));
		}
	}

	/**
	 * Requests a full screen refresh from the target.
	 */
	public void requestScreenRefresh() throws IOException {
		getDebugLog().println("AVSP Session: requesting full screen refresh.");
		PacketManager mgr = getRequestManager();
		if (mgr != null) {
			mgr.sendRequest(new ScreenRefreshMessage());
		}
	}

	/**
	 * Sets the mouse acceleration value.
	 * 
	 * @param value
	 *        the mouse acceleration setting
	 */
	public void setMouseAccel(int value) {
		getDebugLog().println("AVSP Session: sending mosue accel setting (val=" + value + ").");
		PacketManager mgr = getRequestManager();
		if (mgr != null) {
			mgr.sendRequest(new SetMouseAccelMessage(value));
		}
	}

	/**
	 * Enables or disables the keyboard support, tells the target whether this client has the input focus and requests the keyboard LED state.
	 * 
	 * @param hasInputFocus
	 *        <code>true</code> to enable the keyboard listener, <code>false</code> to disable it.
	 */
	public void setHasInputFocus(boolean hasInputFocus) {
		PacketManager mgr = getRequestManager();
		if (mgr != null) {
			// store the current state
			m_keyboardSupport.setEnabled(hasInputFocus);

			mgr.sendRequest(new FocusControlMessage(hasInputFocus));

			// Request the current state of the keyboard LEDs any time focus is taken
			sendKeyBoardLEDRequest();
		}
	}

	/**
	 * Sends a KVM command.
	 * 
	 * @param command
	 *        The command to execute.
	 * @param value
	 *        The object representing the new state of the data.
	 * @param extraArgs
	 *        Additional argument of the command (the color depth for the color command).
	 * @return 0 on success, 1 if the command could not be sent.
	 * @see KVMMessages
	 */
	public int send(int command, Object value, Object extraArgs) throws IOException {
		int status = 0;
		try {
			AvspPacket msg = null;
			switch (command) {
			case 2: { // bandwidth throttle
				msg = new SetVideoTransmitLimitMessage();
				((SetVideoTransmitLimitMessage) msg).setKVMMessageValue(value);
				setProperty("BandwidthThrottle", value);
				break;
			}
			case 3: { // color mode
				DVCColorModeMessage dcmm = new DVCColorModeMessage();
				dcmm.setColorEnabled(value.equals(KVMMessages.COLOR_MODE_COLOR));
				dcmm.setColorDepth(((Integer) extraArgs));
				msg = dcmm;
				break;
			}
			case 4: { // mouse origin
				msg = new MouseOriginPacket();
				break;
			}
			case 5: { // mouse acceleration
				setMouseAccel(((Integer) value).intValue());
				break;
			}
			case 6: { // enable video
				boolean enableVideo = ((Boolean) value).booleanValue();
				msg = new VideoEnableRequest(enableVideo);
				break;
			}
			case 1: { // power
				if (m_selectedServer == null) {
					getDebugLog().println(" Error: cannot send power message because selected server id is not set.");
					status = 1;
				} else {
					msg = new SetPowerStateMessage();
					((SetPowerStateMessage) msg).setServerId(m_selectedServer);
					((SetPowerStateMessage) msg).setKVMMessagePowerState(value);
				}
				break;
			}
			default: {
				getDebugLog().println(CTXT, "Warning: Unknown KVMMessage command: " + command);
				break;
			}
			}
			if (msg != null) {
				PacketManager mgr = getRequestManager();
				if (mgr != null) {
					mgr.sendRequest(msg);
				}
			}
			return status;
		} catch (Throwable exp) {
			throw new IOException("Unable to send KVM command due to error: " + exp.getMessage());
		}
	}

	/** Sends a request for temporary user name / password */
	public void sendTempCredentialsRequest() {
		getRequestManager().sendRequest(new RequestCredentialsMessage());
	}

	/**
	 * @return the text mode decoder
	 */
	public TextModeDecoder getTextModeDecoder() {
		return m_textDecoder;
	}

	/**
	 * @return contains factory methods to create new instances of video packets used by decoders. Override to supply alternative instances.
	 * @see com.valtarex.kvm.base.VideoPacketFactory
	 */
	public VideoPacketFactory getVideoPacketFactory() {
		return m_videoPacketFactory;
	}

	/**
	 * Notification the temporary credentials are ready. Called by message processing thread.
	 */
	public void fireTemporaryCredentialsReceived(String userName, String password) {

		PropertyChangeListener[] listeners = m_propertyChangeSupport.getPropertyChangeListeners();
		for (int i = 0; i < listeners.length; i++) {
			((AvspListener) listeners[i]).temporaryCredentialsReceived(userName, password);
		}

	}

	/**
	 * If supporting notification for loss of video packet (unrecoverable error), notify the appliance
	 * 
	 * @return boolean true if handled
	 */
	public boolean notifyMissingVideoPacket(int channelId, int lastPacketSeqRcvd) {
		return false; // not handled
	}

	/** Requests the list of available servers. */
	public void sendGetAvailableServers() {
		m_requestManager.sendRequest(new GetAvailableServersMessage());
	}

	public void setVideoLogStream(OutputStream vos) {
		m_videoLogStream = vos;
		m_logVideo = (vos != null);
	}

	/**
	 * @return the session UI.
	 */
	public KvmSessionUI getUI() {
		return m_kvmSessionUI;
	}

	/**
	 * Keeps track of the last mouse button state sent to the target.
	 */
	public void setMouseButtonState(int value) {
		m_mouseButtonState = value;
	}

	public int getMouseButtonState() {
		return m_mouseButtonState;
	}



	/**
	 * Sends a request to the target to indicate which LEDs to display in the KVM client to indicate state of the CAPS, NUM, or SCROLL LOCK.
	 */
	public void sendKeyBoardLEDRequest() {
		getRequestManager().sendRequest(new KeyboardLEDRequest());
	}

	/** Sends request packets */
	public PacketManager getRequestManager() {
		return m_requestManager;
	}

	/** @return the mouse request manager */
	public MousePacketManager getMouseRequestManager() {
		return m_mouseRequestManager;
	}

	public VirtualMouse getVirtualMouse() {
		return m_virtualMouse;
	}

	public VirtualKeyboard getVirtualKeyboard() {
		return m_virtualKeyBoard;
	}

	public InputStream getVideoStream() {
		return m_videoInputStream;
	}

} // end class
