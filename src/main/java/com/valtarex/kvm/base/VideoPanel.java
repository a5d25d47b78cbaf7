package com.valtarex.kvm.base;

import java.awt.Component;

/**
 * The component that shows the video model of a session.
 */
public interface VideoPanel
{
    public void set(KvmSession session);

    public Component getComponent();

    public void shutdown();

    public void setSyncPaiting(Boolean isSync);

    public void setPaintEachFrame(boolean paintEachFrame);
}
