/*
 * Holds one step of a macro: a USB key code paired with whether the key goes down or comes up. The
 * named constants give code values callers can pass instead of raw numbers, but nothing here
 * checks that a code passed in matches one of them.
 */
package com.valtarex.app.kvm.macros;

/**
 * 
 *     Specifies an individual keystroke that is part of a macro.  Each keystroke
 *     has a USB key code and a pressed/released indicator
 * 
 */
public class MacroKeyStroke
{
    public static final int USB_CAPS_LOCK = 0x39;
    public static final int USB_NUM_LOCK = 0x53;
    public static final int USB_SCROLL_LOCK = 0x47;
    public static final int USB_KANA_LOCK = 0x92;
    /**
     * Letter codes run consecutively, so USB_A plus n gives the nth letter after A, e.g. USB_A + 2
     * equals USB_C (0x04 + 2 = 0x06).
     */
    public static final int USB_A = 0x04;
    public static final int USB_B = 0x05;
    public static final int USB_C = 0x06;
    public static final int USB_D = 0x07;
    public static final int USB_E = 0x08;
    public static final int USB_F = 0x09;
    public static final int USB_G = 0x0a;
    public static final int USB_H = 0x0b;
    public static final int USB_I = 0x0c;
    public static final int USB_J = 0x0d;
    public static final int USB_K = 0x0e;
    public static final int USB_L = 0x0f;
    public static final int USB_M = 0x10;
    public static final int USB_N = 0x11;
    public static final int USB_O = 0x12;
    public static final int USB_P = 0x13;
    public static final int USB_Q = 0x14;
    public static final int USB_R = 0x15;
    public static final int USB_S = 0x16;
    public static final int USB_T = 0x17;
    public static final int USB_U = 0x18;
    public static final int USB_V = 0x19;
    public static final int USB_W = 0x1a;
    public static final int USB_X = 0x1b;
    public static final int USB_Y = 0x1c;
    public static final int USB_Z = 0x1d;
    public static final int USB_AGAIN = 0x79;
    /**
     * Modifier codes sit at 0xe0 to 0xe5 here (left ctrl 0xe0, left shift 0xe1, left alt 0xe2,
     * right shift 0xe5), above every other constant in this class.
     */
    public static final int USB_ALT_LEFT = 0xe2;
    public static final int USB_COPY = 0x7c;
    public static final int USB_CTRL_LEFT = 0xe0;
    public static final int USB_CUT = 0x7b;
    public static final int USB_ENTER = 0x28;
    public static final int USB_EXECUTE = 0x74;
    public static final int USB_DEL = 0x4c;
    public static final int USB_FIND = 0x7e;
    public static final int USB_ESC = 0x29;
    public static final int USB_BACKSPACE = 0x2a;
    public static final int USB_HELP = 0x75;
    /**
     * USB_HYPEN and USB_MINUS share 0x2d, so a stroke built from either cannot be told apart by
     * getKeyCode.
     */
    public static final int USB_HYPEN = 0x2d;
    public static final int USB_MENU = 0x76;
    public static final int USB_MINUS = 0x2d;
    public static final int USB_MUTE = 0x7f;
    public static final int USB_PAUSE = 0x48;
    public static final int USB_PASTE = 0x7d;
    public static final int USB_PRINTSCREEN = 0x46;
    public static final int USB_POWER = 0x66;
    public static final int USB_SELECT = 0x77;
    public static final int USB_SPACE = 0x2c;
    public static final int USB_STOP = 0x78;
    public static final int USB_TAB = 0x2b;
    public static final int USB_UNDO = 0x7a;
    public static final int USB_VOL_DOWN = 0x81;
    public static final int USB_VOL_UP = 0x80;
    public static final int USB_SHIFT_LEFT = 0xe1;
    public static final int USB_SHIFT_RIGHT = 0xe5;
    /**
     * This code (0x56) differs from the main-row 0x2d, so the two constants name distinct keys.
     */
    public static final int USB_KEYPAD_MINUS = 0x56; // numpad hyphen
    public static final int USB_KEYPAD_PLUS = 0x57; // numpad plus
    /**
     * F1 to F12 run consecutively from 0x3a, so USB_F1 + 11 = 0x45 = USB_F12.
     */
    public static final int USB_F1 = 0x3a;
    public static final int USB_F2 = 0x3b;
    public static final int USB_F3 = 0x3c;
    public static final int USB_F4 = 0x3d;
    public static final int USB_F5 = 0x3e;
    public static final int USB_F6 = 0x3f;
    public static final int USB_F7 = 0x40;
    public static final int USB_F8 = 0x41;
    public static final int USB_F9 = 0x42;
    public static final int USB_F10 = 0x43;
    public static final int USB_F11 = 0x44;
    public static final int USB_F12 = 0x45;
    /**
     * F13 to F24 form a second consecutive block starting at 0x68. Adding 12 to USB_F1 does not
     * reach F13: 0x3a + 12 = 0x46, which is USB_PRINTSCREEN.
     */
    public static final int USB_F13 = 0x68;
    public static final int USB_F14 = 0x69;
    public static final int USB_F15 = 0x6a;
    public static final int USB_F16 = 0x6b;
    public static final int USB_F17 = 0x6c;
    public static final int USB_F18 = 0x6d;
    public static final int USB_F19 = 0x6e;
    public static final int USB_F20 = 0x6f;
    public static final int USB_F21 = 0x70;
    public static final int USB_F22 = 0x71;
    public static final int USB_F23 = 0x72;
    public static final int USB_F24 = 0x73;

    protected int m_keyCode;
    protected boolean m_isPress;

    /**
     * Both values are stored as given with no check, so negative or unnamed codes are kept
     * unchanged, and no method here changes them later.
     */
    public MacroKeyStroke(int keyCode, boolean isPress)
    {
        m_keyCode = keyCode;
        m_isPress = isPress;
    }

    public int getKeyCode()
    {
        return m_keyCode;
    }

    public boolean isKeyPress()
    {
        return m_isPress;
    }
}
