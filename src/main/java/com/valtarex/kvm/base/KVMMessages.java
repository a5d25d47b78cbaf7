package com.valtarex.kvm.base;

/**
 * Values for the session's send(command, value, extraArgs). The commands are 1 power, 2 bandwidth,
 * 3 color mode, 4 mouse origin, 5 mouse acceleration and 6 video enable.
 */
public class KVMMessages
{
    /** Value of the color mode command that turns color on; any other value means gray. */
    public static final String COLOR_MODE_COLOR = "color";
}
