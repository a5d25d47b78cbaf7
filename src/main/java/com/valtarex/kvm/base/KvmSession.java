/*
 * Connects the classes shown to one target: video panels show and listen to its video model,
 * keyboard support sends keys to its virtual keyboard, and keyboard and mouse support log failed
 * sends to its debug log.
 */
package com.valtarex.kvm.base;

import com.valtarex.kvm.base.event.KvmSessionListener;
import com.valtarex.kvm.base.util.LogAgentInterface;

import java.io.IOException;

/**
 * A KVM session: the connection to one target, its video and its virtual keyboard and mouse.
 */
public interface KvmSession
{
    public void addListener(KvmSessionListener listener);

    public Object getProperty(String name);

    public void setProperty(String name, Object value);

    public String getStringProperty(String name);

    /**
     * DefaultVideoPanel casts this model's pixel data to int[] and builds its image on that array.
     */
    public VideoModel getVideoModel();

    public VideoDecoderSession getVideoDecoderSession();

    public VideoPacketFactory getVideoPacketFactory();

    /**
     * SwingKeyboardSupport drops keys while this returns null.
     */
    public VirtualKeyboard getVirtualKeyboard();

    public VirtualMouse getVirtualMouse();

    public void setKeyboardSupport(KeyboardSupport keyboardSupport);

    public KeyboardSupport getKeyboardSupport();

    public void requestScreenRefresh() throws IOException;

    public void closeConnection() throws IOException;

    public void shutdown();

    public LogAgentInterface getDebugLog();
}
