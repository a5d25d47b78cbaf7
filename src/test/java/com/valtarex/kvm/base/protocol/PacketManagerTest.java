package com.valtarex.kvm.base.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class PacketManagerTest
{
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

        assertFalse(first.isSendPending());
        assertTrue(second.isSendPending() && third.isSendPending());

        release.countDown();
        for (int i = 0; i < 500 && third.isSendPending(); i++)
            Thread.sleep(10);
        assertFalse(second.isSendPending() || third.isSendPending());
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, bytes.toByteArray());
        manager.stopThread();
    }
}
