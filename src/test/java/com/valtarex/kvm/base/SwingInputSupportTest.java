/*
 * Checks that key and mouse events on a DefaultVideoPanel reach a session's virtual keyboard and
 * mouse, recording what is sent as strings in m_sent. Keys are handed straight to the panel's key
 * listeners through key, while mouse events go through dispatchEvent.
 */
package com.valtarex.kvm.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SwingInputSupportTest
{
    final List<String> m_sent = new ArrayList<String>();

    /** Hands the event to the key listeners of its component, as the focus owner's dispatch does. */
    static void key(KeyEvent e)
    {
        for (KeyListener l : e.getComponent().getKeyListeners())
        {
            // Any ID other than KEY_PRESSED, KEY_TYPED included, is delivered as a release.
            if (e.getID() == KeyEvent.KEY_PRESSED)
                l.keyPressed(e);
            else
                l.keyReleased(e);
        }
    }

    @Test
    void keyOnThePanelReachesTheVirtualKeyboardAsUsbCode()
    {
        TestSession session = new TestSession();
        session.setVirtualKeyboard(new VirtualKeyboard()
        {
            public void sendRawKeyPressed(int usbCode) { m_sent.add("press " + Integer.toHexString(usbCode)); }
            public void sendRawKeyReleased(int usbCode) { m_sent.add("release " + Integer.toHexString(usbCode)); }
        });
        session.setKeyboardSupport(new SwingKeyboardSupport());
        DefaultVideoPanel panel = new DefaultVideoPanel("test");
        DefaultVideoPanel other = new DefaultVideoPanel("other");
        // Passthrough is on for panel and off for other, and this decides whether an event is
        // consumed.
        session.getKeyboardSupport().setPassthroughEnabled(panel, true);
        session.getKeyboardSupport().setPassthroughEnabled(other, false);

        KeyEvent c = new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_C, 'c');
        key(c);
        key(new KeyEvent(panel, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_C, 'c'));
        key(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED, KeyEvent.KEY_LOCATION_RIGHT));
        KeyEvent f5 = new KeyEvent(other, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED);
        key(f5);

        // These are USB HID usage IDs: 0x06 for C, 0xE5 for right Shift and 0x3E for F5. F5 on the
        // panel without passthrough is still sent.
        assertEquals("[press 6, release 6, press e5, press 3e]", m_sent.toString());
        assertTrue(c.isConsumed());
        // C on the passthrough panel is consumed; F5 on the other panel is left unconsumed for
        // Swing.
        assertFalse(f5.isConsumed());
    }

    @Test
    void clickOnThePanelReachesTheVirtualMouseWithItsButtons()
    {
        DefaultVideoPanel panel = new DefaultVideoPanel("test");
        SwingMouseSupport mouse = new SwingMouseSupport(null);
        mouse.register(panel, true);
        mouse.setVirtualMouse(new VirtualMouse()
        {
            public void sendMouseReport(int buttons, int dx, int dy, int wheel) { m_sent.add(buttons + " " + dx + "," + dy + " " + wheel); }
        });

        // Entering at (10,10) sets the reference point, so the press at (12,7) is first sent as a
        // move of 2,-3 with no buttons.
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_ENTERED, 0, 0, 10, 10, 0, false));
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 12, 7, 1, false, MouseEvent.BUTTON1));
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3_DOWN_MASK, 12, 7, 1, false, MouseEvent.BUTTON3));
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, 12, 7, 1, false, MouseEvent.BUTTON1));

        // Buttons form a mask with 1 for left and 2 for right: left down gives 1, adding right
        // gives 3, and releasing left leaves 2, each with no motion.
        assertEquals("[0 2,-3 0, 1 0,0 0, 3 0,0 0, 2 0,0 0]", m_sent.toString());
    }
}
