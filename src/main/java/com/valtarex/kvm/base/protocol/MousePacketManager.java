package com.valtarex.kvm.base.protocol;

import com.valtarex.kvm.base.KvmSession;

import java.io.DataOutputStream;

/**
 * A <code>PacketManager</code> for mouse packets. At most a given number of packets wait in its queue; a sender
 * finding it full waits for room, so no mouse packet is lost.
 */
public class MousePacketManager extends PacketManager
{
    /** The most packets waiting in the queue. */
    protected int m_queueLimit;

    /** The most packets sent and not yet acknowledged by the target; -1 for no limit. */
    protected int m_maxUnacknowledged;

    /**
     * @param session the session the packets belong to
     * @param out the stream to write to
     * @param queueLimit the most packets waiting in the queue
     * @param maxUnacknowledged the most packets not yet acknowledged by the target; -1 for no limit
     */
    public MousePacketManager(KvmSession session, DataOutputStream out, int queueLimit, int maxUnacknowledged)
    {
        super(session, out);
        m_queueLimit = queueLimit;
        m_maxUnacknowledged = maxUnacknowledged;
    }

    /**
     * Creates a manager that starts no thread.
     */
    protected MousePacketManager()
    {
    }

    public void sendRequest(KvmPacket packet)
    {
        synchronized (m_queue)
        {
            while (m_queue.size() >= m_queueLimit && !m_stopThread)
            {
                try
                {
                    m_queue.wait();
                }
                catch (InterruptedException e)
                {
                    return;
                }
            }
            super.sendRequest(packet);
        }
    }
}
