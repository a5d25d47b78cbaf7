package com.valtarex.kvm.base;

/**
 * Sends the keys typed on the video panels to the target through the session's <code>VirtualKeyboard</code>.
 * Device specific implementations extend this class.
 */
public abstract class KeyboardSupport
{
    /** The session whose virtual keyboard the keys go to. */
    protected KvmSession m_kvmSession;

    /** Keys are sent only while enabled. */
    protected boolean m_enabled = true;

    /**
     * Sets the session whose virtual keyboard the keys go to.
     *
     * @param session the KVM session
     */
    public void setKVMSession(KvmSession session)
    {
        m_kvmSession = session;
    }

    public KvmSession getKVMSession()
    {
        return m_kvmSession;
    }

    /**
     * Turns the sending of keys on or off.
     *
     * @param enabled true to send keys to the target
     */
    public void setEnabled(boolean enabled)
    {
        m_enabled = enabled;
    }

    public boolean isEnabled()
    {
        return m_enabled;
    }

    /**
     * Takes the keys of the panel and sets its passthrough mode. With passthrough on, every key goes to the target
     * only, including those the local window would use, such as focus traversal and menu keys; with it off, those
     * keys also act locally.
     *
     * @param panel the video panel whose keys are sent
     * @param passthrough true for passthrough mode
     */
    public abstract void setPassthroughEnabled(VideoPanel panel, boolean passthrough);
}
