package com.valtarex.kvm.base;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.HashMap;

/**
 * Keyboard support in plain Java: listens to the key events of the video panels and sends each key as a USB HID
 * usage code.
 */
public class SwingKeyboardSupport extends KeyboardSupport implements KeyListener
{
    /** VK code and USB usage code pairs of the keys that do not depend on the key location. */
    protected static final int[][] KEY_TABLE =
    {
        { KeyEvent.VK_ENTER, 0x28 }, { KeyEvent.VK_ESCAPE, 0x29 }, { KeyEvent.VK_BACK_SPACE, 0x2a },
        { KeyEvent.VK_TAB, 0x2b }, { KeyEvent.VK_SPACE, 0x2c }, { KeyEvent.VK_MINUS, 0x2d },
        { KeyEvent.VK_EQUALS, 0x2e }, { KeyEvent.VK_OPEN_BRACKET, 0x2f }, { KeyEvent.VK_CLOSE_BRACKET, 0x30 },
        { KeyEvent.VK_BACK_SLASH, 0x31 }, { KeyEvent.VK_SEMICOLON, 0x33 }, { KeyEvent.VK_QUOTE, 0x34 },
        { KeyEvent.VK_BACK_QUOTE, 0x35 }, { KeyEvent.VK_COMMA, 0x36 }, { KeyEvent.VK_PERIOD, 0x37 },
        { KeyEvent.VK_SLASH, 0x38 }, { KeyEvent.VK_CAPS_LOCK, 0x39 }, { KeyEvent.VK_PRINTSCREEN, 0x46 },
        { KeyEvent.VK_SCROLL_LOCK, 0x47 }, { KeyEvent.VK_PAUSE, 0x48 }, { KeyEvent.VK_INSERT, 0x49 },
        { KeyEvent.VK_HOME, 0x4a }, { KeyEvent.VK_PAGE_UP, 0x4b }, { KeyEvent.VK_DELETE, 0x4c },
        { KeyEvent.VK_END, 0x4d }, { KeyEvent.VK_PAGE_DOWN, 0x4e }, { KeyEvent.VK_RIGHT, 0x4f },
        { KeyEvent.VK_LEFT, 0x50 }, { KeyEvent.VK_DOWN, 0x51 }, { KeyEvent.VK_UP, 0x52 },
        { KeyEvent.VK_NUM_LOCK, 0x53 }, { KeyEvent.VK_DIVIDE, 0x54 }, { KeyEvent.VK_MULTIPLY, 0x55 },
        { KeyEvent.VK_SUBTRACT, 0x56 }, { KeyEvent.VK_ADD, 0x57 }, { KeyEvent.VK_NUMPAD0, 0x62 },
        { KeyEvent.VK_DECIMAL, 0x63 }, { KeyEvent.VK_LESS, 0x64 }, { KeyEvent.VK_CONTEXT_MENU, 0x65 },
        { KeyEvent.VK_HELP, 0x75 }, { KeyEvent.VK_STOP, 0x78 }, { KeyEvent.VK_AGAIN, 0x79 },
        { KeyEvent.VK_UNDO, 0x7a }, { KeyEvent.VK_CUT, 0x7b }, { KeyEvent.VK_COPY, 0x7c },
        { KeyEvent.VK_PASTE, 0x7d }, { KeyEvent.VK_FIND, 0x7e }, { KeyEvent.VK_KANA_LOCK, 0x92 },
        { KeyEvent.VK_ALT_GRAPH, 0xe6 }
    };

    /** USB usage codes of the keypad keys sent while num lock is off, by VK code. */
    protected static final int[][] KEYPAD_TABLE =
    {
        { KeyEvent.VK_ENTER, 0x58 }, { KeyEvent.VK_END, 0x59 }, { KeyEvent.VK_DOWN, 0x5a },
        { KeyEvent.VK_KP_DOWN, 0x5a }, { KeyEvent.VK_PAGE_DOWN, 0x5b }, { KeyEvent.VK_LEFT, 0x5c },
        { KeyEvent.VK_KP_LEFT, 0x5c }, { KeyEvent.VK_CLEAR, 0x5d }, { KeyEvent.VK_BEGIN, 0x5d },
        { KeyEvent.VK_RIGHT, 0x5e }, { KeyEvent.VK_KP_RIGHT, 0x5e }, { KeyEvent.VK_HOME, 0x5f },
        { KeyEvent.VK_UP, 0x60 }, { KeyEvent.VK_KP_UP, 0x60 }, { KeyEvent.VK_PAGE_UP, 0x61 },
        { KeyEvent.VK_INSERT, 0x62 }, { KeyEvent.VK_DELETE, 0x63 }
    };

    /** The passthrough mode of each panel component the keys are taken from. */
    protected HashMap m_passthrough = new HashMap();

    /**
     * Returns the USB usage code of the key of a key event.
     *
     * @param e the key event
     * @return the USB usage code, or 0 for a key that has none
     */
    public static int getUsbCode(KeyEvent e)
    {
        int vk = e.getKeyCode();
        boolean right = e.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT;

        // letters, digits and function keys are contiguous in both code sets; F13 restarts at 0x68
        if (vk >= KeyEvent.VK_A && vk <= KeyEvent.VK_Z)
            return 0x04 + vk - KeyEvent.VK_A;
        if (vk >= KeyEvent.VK_1 && vk <= KeyEvent.VK_9)
            return 0x1e + vk - KeyEvent.VK_1;
        if (vk == KeyEvent.VK_0)
            return 0x27;
        if (vk >= KeyEvent.VK_F1 && vk <= KeyEvent.VK_F12)
            return 0x3a + vk - KeyEvent.VK_F1;
        if (vk >= KeyEvent.VK_F13 && vk <= KeyEvent.VK_F24)
            return 0x68 + vk - KeyEvent.VK_F13;
        if (vk >= KeyEvent.VK_NUMPAD1 && vk <= KeyEvent.VK_NUMPAD9)
            return 0x59 + vk - KeyEvent.VK_NUMPAD1;

        switch (vk)
        {
        case KeyEvent.VK_CONTROL:
            return right ? 0xe4 : 0xe0;
        case KeyEvent.VK_SHIFT:
            return right ? 0xe5 : 0xe1;
        case KeyEvent.VK_ALT:
            return right ? 0xe6 : 0xe2;
        case KeyEvent.VK_WINDOWS:
        case KeyEvent.VK_META:
            return right ? 0xe7 : 0xe3;
        }

        if (e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD)
        {
            for (int i = 0; i < KEYPAD_TABLE.length; i++)
            {
                if (KEYPAD_TABLE[i][0] == vk)
                    return KEYPAD_TABLE[i][1];
            }
        }

        for (int i = 0; i < KEY_TABLE.length; i++)
        {
            if (KEY_TABLE[i][0] == vk)
                return KEY_TABLE[i][1];
        }
        return 0;
    }

    public void setPassthroughEnabled(VideoPanel panel, boolean passthrough)
    {
        Component component = panel.getComponent();
        if (!m_passthrough.containsKey(component))
            component.addKeyListener(this);

        m_passthrough.put(component, Boolean.valueOf(passthrough));

        // focus traversal keys such as tab never reach a key listener while they are enabled
        component.setFocusTraversalKeysEnabled(!passthrough);
    }

    public void keyPressed(KeyEvent e)
    {
        sendKey(e, true);
    }

    public void keyReleased(KeyEvent e)
    {
        sendKey(e, false);
    }

    public void keyTyped(KeyEvent e)
    {
        if (Boolean.TRUE.equals(m_passthrough.get(e.getComponent())))
            e.consume();
    }

    /**
     * Sends the key of the event to the session's virtual keyboard, unless disabled or no keyboard is there yet.
     * In passthrough mode the event is consumed so that the local window does not act on it.
     */
    protected void sendKey(KeyEvent e, boolean pressed)
    {
        // consumed by a listener before this one, such as the exit key of single cursor mode
        if (e.isConsumed())
            return;
        if (Boolean.TRUE.equals(m_passthrough.get(e.getComponent())))
            e.consume();

        if (!m_enabled || m_kvmSession == null)
            return;

        VirtualKeyboard keyboard = m_kvmSession.getVirtualKeyboard();
        int usbCode = getUsbCode(e);
        if (keyboard == null || usbCode == 0)
            return;

        try
        {
            if (pressed)
                keyboard.sendRawKeyPressed(usbCode);
            else
                keyboard.sendRawKeyReleased(usbCode);
        }
        catch (IOException ex)
        {
            m_kvmSession.getDebugLog().println(" Error while sending key: " + ex.getMessage());
        }
    }
}
