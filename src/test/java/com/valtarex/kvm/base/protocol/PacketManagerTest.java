/*
 * Checks the PacketManager writer threads. Packets are written in the order they are sent, and
 * each stays marked pending until written. Two managers writing to one DataOutputStream from
 * different threads never interleave the bytes of their packets.
 */
package com.valtarex.kvm.base.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.valtarex.kvm.avsp.message.AvspPacket;
import com.valtarex.kvm.avsp.message.KeyboardLEDRequest;
import com.valtarex.kvm.avsp.message.MousePacket;

class PacketManagerTest
{
    /**
     * Builds a packet whose header is the single byte b and whose body is b+1, so packets 1, 3 and
     * 5 write 1,2 then 3,4 then 5,6.
     */
    static AbstractKvmPacket packet(int b)
    {
        AbstractKvmPacket p = new AbstractKvmPacket()
        {
            public String getDisplayString() { return "test"; }
            public int getTotalLength() { return 2; }
        };
        p.setData(new byte[] { (byte) b }, new byte[] { (byte) (b + 1) }, 1);
        return p;
    }

    @Test
    void writesQueuedPacketsInOrderAndClearsSendPending() throws Exception
    {
        CountDownLatch flushed = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream()
        {
            // Signals that the first packet has reached the stream, then blocks the writer inside
            // flush until release, which holds second and third in the queue.
            public void flush()
            {
                flushed.countDown();
                try { release.await(); } catch (InterruptedException e) { }
            }
        };
        PacketManager manager = new PacketManager(null, new DataOutputStream(bytes));
        AbstractKvmPacket first = packet(1), second = packet(3), third = packet(5);
        manager.sendRequest(first);
        assertTrue(flushed.await(5, TimeUnit.SECONDS));
        manager.sendRequest(second);
        manager.sendRequest(third);

        // The writer is still inside flush for the first packet, so its pending flag is cleared
        // before the flush returns.
        assertFalse(first.isSendPending());
        assertTrue(second.isSendPending() && third.isSendPending());

        release.countDown();
        // Polls up to 500 times, 10 ms apart (about 5 s), for the queue to drain.
        for (int i = 0; i < 500 && third.isSendPending(); i++)
            Thread.sleep(10);
        assertFalse(second.isSendPending() || third.isSendPending());
        // Bytes 1 to 6 in order show the three packets were written whole and in the order sent.
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, bytes.toByteArray());
        manager.stopThread();
    }

    @Test
    void twoManagersOnOneStreamWriteEveryPacketWhole() throws Exception
    {
        int count = 200;
        // yields after each write, as a socket's stream may block, so that the two writer threads take turns
        ByteArrayOutputStream bytes = new ByteArrayOutputStream()
        {
            public synchronized void write(int b)
            {
                super.write(b);
                Thread.yield();
            }

            public synchronized void write(byte[] b, int off, int len)
            {
                super.write(b, off, len);
                Thread.yield();
            }
        };
        DataOutputStream out = new DataOutputStream(bytes);
        // as AvspKvmSession joins them: the request manager and the mouse manager share the control stream
        PacketManager requests = new PacketManager(null, out);
        MousePacketManager mouse = new MousePacketManager(null, out, 10, -1);
        // LED requests are sent from this thread while the test thread sends mouse packets, so
        // both managers have packets queued at once.
        Thread leds = new Thread(() -> {
            for (int i = 0; i < count; i++)
                requests.sendRequest(new KeyboardLEDRequest());
        });
        leds.start();
        for (int i = 0; i < count; i++)
            mouse.sendRequest(new MousePacket(1, i, -i, 0));
        leds.join();
        // Each LED request is a bare header and each mouse packet a header plus 6 body bytes; the
        // loop below waits until this many bytes have arrived.
        int total = count * AvspPacket.HEADER_LENGTH + count * (AvspPacket.HEADER_LENGTH + 6);
        for (int i = 0; i < 500 && bytes.size() < total; i++)
            Thread.sleep(10);
        requests.stopThread();
        mouse.stopThread();

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        int ledCount = 0, mouseCount = 0;
        // Reads packets back header by header; a packet split by the other manager's bytes would
        // misalign every later type and length and fail an assertion.
        while (in.available() > 0)
        {
            int type = in.readUnsignedShort();
            int length = in.readUnsignedShort();
            if (type == AvspPacket.KEYBOARD_LED_REQUEST)
            {
                assertEquals(0, length);
                ledCount++;
            }
            else
            {
                assertEquals(AvspPacket.MOUSE, type);
                assertEquals(6, length);
                // The mouse body as sent: buttons byte 1, dx i and dy -i as shorts, wheel byte 0,
                // checked in send order.
                assertEquals(1, in.readUnsignedByte());
                assertEquals(mouseCount, in.readShort());
                assertEquals(-mouseCount, in.readShort());
                assertEquals(0, in.readByte());
                mouseCount++;
            }
        }
        // Every packet of each kind arrived exactly once.
        assertEquals(count, ledCount);
        assertEquals(count, mouseCount);
    }
}
