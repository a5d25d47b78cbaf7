package com.valtarex.kvm.base.io;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.Socket;

/**
 * The <code>DataInputStream</code> of a session socket. Its reads are big-endian, the byte order of the packets.
 */
public class DataInputStreamEndian extends DataInputStream
{
    /** The socket the stream comes from, or null. */
    protected Socket m_socket;

    /**
     * @param in the stream to read
     * @param socket the socket the stream comes from; may be null
     */
    public DataInputStreamEndian(InputStream in, Socket socket)
    {
        super(in);
        m_socket = socket;
    }
}
