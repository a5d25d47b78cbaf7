package com.valtarex.kvm.base.protocol;

import com.valtarex.kvm.base.KvmSession;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Sends packets on one stream. Packets are queued by sendRequest and written, in the order they were queued, by a
 * writer thread that flushes the stream after each packet. A packet is marked send pending while it waits.
 */
public class PacketManager
{
    /** The session the packets belong to. */
    protected KvmSession m_session;

    /** The stream the packets are written to. */
    protected DataOutputStream m_out;

    /** Packets waiting to be written. */
    protected Vector m_queue = new Vector();

    /** Writes the queued packets; null when no thread was started. */
    protected Thread m_writerThread;

    /** Set when the writer thread is to stop. */
    protected volatile boolean m_stopThread = false;

    /**
     * Creates the manager and starts its writer thread.
     *
     * @param session the session the packets belong to
     * @param out the stream to write to
     */
    public PacketManager(KvmSession session, DataOutputStream out)
    {
        m_session = session;
        m_out = out;

        m_writerThread = new Thread("Packet Manager")
        {
            public void run()
            {
                writePackets();
            }
        };
        m_writerThread.setDaemon(true);
        m_writerThread.start();
    }

    /**
     * Creates a manager that starts no thread.
     */
    protected PacketManager()
    {
    }

    /**
     * Queues the packet to be written. Once the manager is stopped, packets are dropped.
     *
     * @param packet the packet to send
     */
    public void sendRequest(KvmPacket packet)
    {
        synchronized (m_queue)
        {
            if (m_stopThread)
                return;

            if (packet instanceof AbstractKvmPacket)
                ((AbstractKvmPacket) packet).setSendPending(true);

            m_queue.addElement(packet);
            m_queue.notifyAll();
        }
    }

    /**
     * Stops the writer thread. Packets still queued are dropped and no longer send pending.
     */
    public void stopThread()
    {
        synchronized (m_queue)
        {
            m_stopThread = true;
            for (int i = 0; i < m_queue.size(); i++)
            {
                if (m_queue.get(i) instanceof AbstractKvmPacket)
                    ((AbstractKvmPacket) m_queue.get(i)).setSendPending(false);
            }
            m_queue.clear();
            m_queue.notifyAll();
        }
    }

    /**
     * Takes the next packet off the queue, waiting for one.
     *
     * @return the packet, or null when the manager is stopped
     */
    protected KvmPacket nextPacket() throws InterruptedException
    {
        synchronized (m_queue)
        {
            while (m_queue.isEmpty() && !m_stopThread)
                m_queue.wait();

            if (m_stopThread)
                return null;

            KvmPacket packet = (KvmPacket) m_queue.remove(0);
            // wakes a sender waiting for room in the queue
            m_queue.notifyAll();
            return packet;
        }
    }

    /**
     * Loop of the writer thread. A write error stops the manager.
     */
    protected void writePackets()
    {
        try
        {
            KvmPacket packet;
            while ((packet = nextPacket()) != null)
            {
                AbstractKvmPacket p = (AbstractKvmPacket) packet;
                // the stream's lock keeps the packet whole when another manager writes to the same stream
                synchronized (m_out)
                {
                    // held while writing so that a change made to a pending packet is either written or finds it sent
                    synchronized (p)
                    {
                        p.writeTo(m_out);
                        p.setSendPending(false);
                    }
                    m_out.flush();
                }
            }
        }
        catch (IOException e)
        {
            if (m_session != null)
                m_session.getDebugLog().println(" Packet Manager: write failed: " + e.getMessage());
            stopThread();
        }
        catch (InterruptedException e)
        {
            stopThread();
        }
    }
}
