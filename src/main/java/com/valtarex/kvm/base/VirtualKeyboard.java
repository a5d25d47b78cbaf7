package com.valtarex.kvm.base;

import java.io.IOException;

/**
 * The keyboard of the target. Keys are given as USB HID usage codes.
 */
public interface VirtualKeyboard
{
    public void sendRawKeyPressed(int usbCode) throws IOException;

    public void sendRawKeyReleased(int usbCode) throws IOException;
}
