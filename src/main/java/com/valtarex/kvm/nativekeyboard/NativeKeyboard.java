package com.valtarex.kvm.nativekeyboard;

import com.valtarex.kvm.base.SwingKeyboardSupport;

/**
 * Keyboard support backed by the native keyboard library "nativekeyboard". Constructing it loads the library;
 * where the library is absent, the constructor throws UnsatisfiedLinkError and callers fall back to
 * SwingKeyboardSupport.
 */
public class NativeKeyboard extends SwingKeyboardSupport
{
    /**
     * @throws UnsatisfiedLinkError if the native keyboard library cannot be loaded
     */
    public NativeKeyboard()
    {
        System.loadLibrary("nativekeyboard");
    }
}
