package com.valtarex.kvm.nativekeyboard;

import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.SwingKeyboardSupport;
import com.valtarex.kvm.base.SwingMouseSupport;
import com.valtarex.kvm.base.ui.ViewerMainController;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

/**
 * Mouse support with a single cursor mode. While it is enabled the local cursor is hidden over the target
 * component and held at its centre, so only the remote cursor shows and every move goes to the target. The key
 * whose USB code is in the session property "singleCursorTerminationKey" ends the mode.
 */
public class SingleCursorMouseSupport extends SwingMouseSupport
{
    /** The component whose cursor is hidden. */
    protected Component m_target;

    /** True while in single cursor mode. */
    protected boolean m_enabled = false;

    /** True from the press of the exit key until its release. */
    protected boolean m_exitKeyDown = false;

    /** The main frame's title before the mode, which adds the exit key hint to it. */
    protected String m_title;

    /** Moves the local pointer back to the centre; null where the platform allows none. */
    protected Robot m_robot;

    /**
     * @param controller the controller of the viewer
     * @param target the component whose cursor is hidden in single cursor mode
     */
    public SingleCursorMouseSupport(ViewerMainController controller, Component target)
    {
        super(controller);
        m_target = target;
        m_target.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (m_enabled && isTerminationKey(e))
                {
                    e.consume();
                    setEnabled(false);
                    m_exitKeyDown = true;
                }
            }

            // the release of the exit key stays here like its press
            public void keyReleased(KeyEvent e)
            {
                if (m_exitKeyDown && isTerminationKey(e))
                {
                    e.consume();
                    m_exitKeyDown = false;
                }
            }
        });
    }

    /**
     * Turns single cursor mode on or off.
     *
     * @param enabled true for single cursor mode
     */
    public void setEnabled(boolean enabled)
    {
        // taken on entering the mode only: a second use of the action finds the hint in the title;
        // put back on leaving it, by the exit key or the action
        if (enabled && !m_enabled)
            m_title = m_controller.getMainFrame().getTitle();
        else if (!enabled && m_enabled)
            m_controller.getMainFrame().setTitle(m_title);
        m_enabled = enabled;
        if (enabled)
        {
            if (m_robot == null)
            {
                try
                {
                    m_robot = new Robot();
                }
                catch (AWTException e)
                {
                    // moves then go relative to the last position
                }
            }
            BufferedImage blank = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            m_target.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(blank, new Point(0, 0), "blank"));
            centrePointer(m_target);
        }
        else
        {
            m_target.setCursor(Cursor.getDefaultCursor());
            m_lastX = m_target.getWidth() / 2;
            m_lastY = m_target.getHeight() / 2;
        }
    }

    public boolean isEnabled()
    {
        return m_enabled;
    }

    /**
     * @return true if the key of the event is the one that ends single cursor mode
     */
    protected boolean isTerminationKey(KeyEvent e)
    {
        KvmSession session = (m_controller == null) ? null : m_controller.getKVMSession();
        Object key = (session == null) ? null : session.getProperty("singleCursorTerminationKey");
        return (key instanceof Integer) && ((Integer) key).intValue() == SwingKeyboardSupport.getUsbCode(e);
    }

    /**
     * Moves the local pointer to the centre of the component.
     */
    protected void centrePointer(Component component)
    {
        m_lastX = component.getWidth() / 2;
        m_lastY = component.getHeight() / 2;
        if (m_robot != null && component.isShowing())
        {
            Point p = new Point(m_lastX, m_lastY);
            SwingUtilities.convertPointToScreen(p, component);
            m_robot.mouseMove(p.x, p.y);
        }
    }

    /**
     * In single cursor mode the motion is taken from the centre, and the pointer is put back there.
     */
    protected void moveTo(MouseEvent e)
    {
        super.moveTo(e);
        if (m_enabled && m_robot != null)
            centrePointer(e.getComponent());
    }
}
