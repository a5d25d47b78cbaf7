package com.valtarex.kvm.base.util;

import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * Layers SSL over connected sockets, with the cipher suites of SslDump.
 */
public class SSLHelper
{
    /**
     * Layers SSL over the socket and completes the handshake.
     *
     * @param socket the connected socket
     * @param host the remote host
     * @param port the remote port
     * @param timeout the read timeout during the handshake, in milliseconds
     * @param keyManagers the key managers, or null for the default ones
     * @param trustManagers the trust managers, or null for the default ones
     * @param random the random source, or null for the default one
     * @return the SSL socket, handshake done
     * @throws Exception if the handshake fails or times out
     */
    public static Socket createSSLSocket(Socket socket, String host, int port, int timeout, KeyManager[] keyManagers,
            TrustManager[] trustManagers, SecureRandom random) throws Exception
    {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers, trustManagers, random);

        SSLSocket sslSocket = (SSLSocket) context.getSocketFactory().createSocket(socket, host, port, true);
        sslSocket.setEnabledCipherSuites(SslDump.m_enabledCipherSuites);

        int oldTimeout = sslSocket.getSoTimeout();
        sslSocket.setSoTimeout(timeout);
        sslSocket.startHandshake();
        sslSocket.setSoTimeout(oldTimeout);
        return sslSocket;
    }
}
