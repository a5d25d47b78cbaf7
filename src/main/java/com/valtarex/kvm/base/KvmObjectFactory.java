package com.valtarex.kvm.base;

/**
 * Builds the keyboard and mouse support of a session.
 */
public interface KvmObjectFactory
{
    public KeyboardSupport getKeyboardSupport(Object context);

    public SwingMouseSupport getMouseSupport(Object context);
}
