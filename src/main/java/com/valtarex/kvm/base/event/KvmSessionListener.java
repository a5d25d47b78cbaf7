/*
 * Declares the events a KvmSession reports to its listeners: lifecycle changes from start through
 * pause, stopping, stop and connection close, swaps of keyboard or mouse support, and decoders
 * added or removed. Every callback receives the session, so one listener can serve several
 * sessions.
 */
package com.valtarex.kvm.base.event;

import com.valtarex.kvm.base.KeyboardSupport;
import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.SwingMouseSupport;
import com.valtarex.kvm.base.VideoDecoder;

import java.beans.PropertyChangeListener;

/**
 * Notified of state changes of a <code>KvmSession</code>; property changes arrive through propertyChange.
 */
public interface KvmSessionListener extends PropertyChangeListener
{
    public void sessionStarted(KvmSession session);

    public void connectionClosed(KvmSession session);

    public void sessionStopping(KvmSession session);

    public void sessionStopped(KvmSession session);

    public void sessionPaused(KvmSession session);

    /**
     * Receives both the replaced support and its replacement.
     */
    public void keyboardSupportSet(KvmSession session, KeyboardSupport oldSupport, KeyboardSupport newSupport);

    public void mouseSupportSet(KvmSession session, SwingMouseSupport oldSupport, SwingMouseSupport newSupport);

    public void videoDecoderAdded(KvmSession session, VideoDecoder decoder);

    public void videoDecoderRemoved(KvmSession session, VideoDecoder decoder);
}
