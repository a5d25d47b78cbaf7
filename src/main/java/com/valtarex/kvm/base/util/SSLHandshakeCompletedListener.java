package com.valtarex.kvm.base.util;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

public class SSLHandshakeCompletedListener implements HandshakeCompletedListener
{
    boolean m_bHandshakeCompleted = false;

    public void handshakeCompleted(HandshakeCompletedEvent HSEvent)
    {
        setHandshakeCompleted(true);
    }

    synchronized void setHandshakeCompleted(boolean bHandshakeCompleted)
    {
        m_bHandshakeCompleted = bHandshakeCompleted;
    }

    /**
     * Checks to see if a handshake has been completed
     * 
     * @return true if the handshake was completed
     */
    public synchronized boolean isHandshakeCompleted()
    {
        return m_bHandshakeCompleted;
    }
}
