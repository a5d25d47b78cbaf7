package com.valtarex.kvm.base;

/**
 * Handles key events for a session and sends them to its virtual keyboard.
 */
public interface KvmClientKeyListener
{
    public void setVirtualKeyboard(VirtualKeyboard virtualKeyboard);
}
