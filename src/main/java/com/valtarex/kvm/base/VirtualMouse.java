package com.valtarex.kvm.base;

import java.io.IOException;

/**
 * The mouse of the target. Each report carries the buttons held down and the relative motion,
 * like a USB mouse report.
 */
public interface VirtualMouse
{
    public static final int BUTTON_LEFT = 0x01;
    public static final int BUTTON_RIGHT = 0x02;
    public static final int BUTTON_MIDDLE = 0x04;

    /**
     * @param buttons the BUTTON_ bits of the buttons held down
     * @param dx the motion to the right, in pixels
     * @param dy the motion down, in pixels
     * @param wheel the wheel clicks, positive away from the user
     */
    public void sendMouseReport(int buttons, int dx, int dy, int wheel) throws IOException;
}
