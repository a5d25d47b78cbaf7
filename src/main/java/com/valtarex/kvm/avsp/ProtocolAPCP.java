package com.valtarex.kvm.avsp;

import java.io.IOException;
import java.net.Socket;

/**
 * Opens the sockets of an AVSP session when APCP is enabled. The APCP negotiation is not done: its packet framing is
 * not known here, so the sockets are plain TCP connections that carry the AVSP packets as they are.
 */
public class ProtocolAPCP {

	private static final int INPUT_BUFFER_SIZE = 32768;

	/**
	 * Connects the primary (control) socket.
	 * 
	 * @param caps
	 *        the APCP capabilities
	 */
	public static Socket getAvspPrimarySocket(String host, int port, int caps, AvspKvmSession session) throws IOException {
		return getAvspPrimarySocket(openSocket(host, port), caps, session);
	}

	/**
	 * Makes the primary (control) socket of a connected socket.
	 * 
	 * @param caps
	 *        the APCP capabilities
	 */
	public static Socket getAvspPrimarySocket(Socket socket, int caps, AvspKvmSession session) throws IOException {
		session.getDebugLog().println(" APCP: primary socket to " + socket.getInetAddress().getHostAddress() + ":" + socket.getPort() + ", capabilities " + caps + ".");
		return socket;
	}

	/**
	 * Connects the secondary (video) socket.
	 * 
	 * @param caps
	 *        the APCP capabilities
	 */
	public static Socket getAvspSecondarySocket(String host, int port, int caps, AvspKvmSession session) throws IOException {
		Socket socket = openSocket(host, port);
		session.getDebugLog().println(" APCP: secondary socket to " + host + ":" + port + ", capabilities " + caps + ".");
		return socket;
	}

	private static Socket openSocket(String host, int port) throws IOException {
		Socket socket = new Socket(host, port);
		socket.setTcpNoDelay(true);
		socket.setReceiveBufferSize(INPUT_BUFFER_SIZE);
		return socket;
	}
}
