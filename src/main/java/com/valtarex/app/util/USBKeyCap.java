package com.valtarex.app.util;

/**
 * Names of keys given by their USB HID usage code, as shown to the user (for example the
 * menu activation key or the key that ends single cursor mode).
 */
public class USBKeyCap
{
    /**
     * Names of the usage codes 0x00 to 0x65; null where no key is named.
     */
    protected static final String[] KEY_NAMES = {
        "None", null, null, null, "A", "B", "C", "D",
        "E", "F", "G", "H", "I", "J", "K", "L",
        "M", "N", "O", "P", "Q", "R", "S", "T",
        "U", "V", "W", "X", "Y", "Z", "1", "2",
        "3", "4", "5", "6", "7", "8", "9", "0",
        "Enter", "Esc", "Backspace", "Tab", "Space", "-", "=", "[",
        "]", "\\", "#", ";", "'", "`", ",", ".",
        "/", "Caps Lock", "F1", "F2", "F3", "F4", "F5", "F6",
        "F7", "F8", "F9", "F10", "F11", "F12", "Print Screen", "Scroll Lock",
        "Pause", "Insert", "Home", "Page Up", "Delete", "End", "Page Down", "Right",
        "Left", "Down", "Up", "Num Lock", "Keypad /", "Keypad *", "Keypad -", "Keypad +",
        "Keypad Enter", "Keypad 1", "Keypad 2", "Keypad 3", "Keypad 4", "Keypad 5", "Keypad 6", "Keypad 7",
        "Keypad 8", "Keypad 9", "Keypad 0", "Keypad .", "\\", "Application" };

    /**
     * Names of the modifier usage codes 0xe0 to 0xe7.
     */
    protected static final String[] MODIFIER_NAMES = {
        "Left Ctrl", "Left Shift", "Left Alt", "Left Windows",
        "Right Ctrl", "Right Shift", "Right Alt", "Right Windows" };

    /**
     * Returns the name of a USB key code; a code without a name gives its hex value, such as
     * "0x68".
     */
    public static String keyCodeToName(int usbCode)
    {
        String name = null;
        if ((usbCode >= 0) && (usbCode < KEY_NAMES.length))
        {
            name = KEY_NAMES[usbCode];
        }
        else if ((usbCode >= 0xe0) && (usbCode <= 0xe7))
        {
            name = MODIFIER_NAMES[usbCode - 0xe0];
        }
        if (name == null)
        {
            name = "0x" + Integer.toHexString(usbCode);
        }
        return name;
    }
}
