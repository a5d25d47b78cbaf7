/*
 * Checks that ProxyPacket.read treats a header whose body length is negative as a finished packet
 * with an error, instead of waiting for a body. The header is written over a loopback socket pair
 * and read from the accepted end.
 */
package com.valtarex.protocols.app;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.junit.jupiter.api.Test;

class ProxyPacketTest
{
    // a header whose body length has its top bit set
    @Test
    void negativeBodyLengthIsAnError() throws IOException
    {
        try (ServerSocketChannel ssc = ServerSocketChannel.open())
        {
            // Port 0 takes a free port, so the connect below uses getLocalAddress and not a fixed
            // number.
            ssc.bind(new InetSocketAddress("127.0.0.1", 0));
            try (SocketChannel out = SocketChannel.open(ssc.getLocalAddress()); SocketChannel in = ssc.accept())
            {
                out.write(ByteBuffer.wrap(new byte[] { 1, 'A', 'v', 'P', 'P', 1, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF }));
                ProxyPacket packet = new ProxyPacket();
                packet.read(in);
                assertTrue(packet.isComplete());
                assertEquals(ProxyPacket.ERROR_BODY_TOO_LONG, packet.getErrorCode());
            }
        }
    }
}
