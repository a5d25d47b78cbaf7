package com.valtarex.kvm.base;

import com.valtarex.kvm.base.ui.ViewerMainController;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.IOException;

/**
 * Mouse support in plain Java: the moves, buttons and wheel of the mouse on a video panel go to the
 * <code>VirtualMouse</code> as relative reports.
 */
public class SwingMouseSupport implements MouseListener, MouseMotionListener, MouseWheelListener
{
    /** The controller of the viewer. */
    protected ViewerMainController m_controller;

    /** The mouse of the target; reports are dropped while it is null. */
    protected VirtualMouse m_virtualMouse;

    /** The component the listeners are registered on, or null. */
    protected Component m_component;

    /** When true a press on the panel gives it the keyboard focus. */
    protected boolean m_focusOnPress;

    /** The VirtualMouse BUTTON_ bits of the buttons held down. */
    protected int m_buttons;

    /** The last position of the mouse on the component. */
    protected int m_lastX;
    protected int m_lastY;

    /**
     * @param controller the controller of the viewer
     */
    public SwingMouseSupport(ViewerMainController controller)
    {
        m_controller = controller;
    }

    public void setVirtualMouse(VirtualMouse virtualMouse)
    {
        m_virtualMouse = virtualMouse;
    }

    public VirtualMouse getVirtualMouse()
    {
        return m_virtualMouse;
    }

    /**
     * Listens to the mouse on the panel, in place of any panel registered before.
     *
     * @param panel the video panel
     * @param focusOnPress true to give the panel the keyboard focus when a button is pressed on it
     */
    public void register(VideoPanel panel, boolean focusOnPress)
    {
        unregister();

        m_focusOnPress = focusOnPress;
        m_component = panel.getComponent();
        m_component.addMouseListener(this);
        m_component.addMouseMotionListener(this);
        m_component.addMouseWheelListener(this);
    }

    /**
     * Stops listening to the registered panel.
     */
    public void unregister()
    {
        if (m_component != null)
        {
            m_component.removeMouseListener(this);
            m_component.removeMouseMotionListener(this);
            m_component.removeMouseWheelListener(this);
            m_component = null;
        }
    }

    /**
     * Sends a report to the virtual mouse, if there is one.
     */
    protected void sendReport(int dx, int dy, int wheel)
    {
        if (m_virtualMouse == null)
            return;

        try
        {
            m_virtualMouse.sendMouseReport(m_buttons, dx, dy, wheel);
        }
        catch (IOException e)
        {
            if (m_controller != null && m_controller.getKVMSession() != null)
                m_controller.getKVMSession().getDebugLog().println(" Error while sending mouse: " + e.getMessage());
        }
    }

    /**
     * @return the VirtualMouse BUTTON_ bit of the button of the event, or 0
     */
    protected static int getButtonBit(MouseEvent e)
    {
        switch (e.getButton())
        {
        case MouseEvent.BUTTON1:
            return VirtualMouse.BUTTON_LEFT;
        case MouseEvent.BUTTON2:
            return VirtualMouse.BUTTON_MIDDLE;
        case MouseEvent.BUTTON3:
            return VirtualMouse.BUTTON_RIGHT;
        }
        return 0;
    }

    /**
     * Sends the motion from the last position to the position of the event.
     */
    protected void moveTo(MouseEvent e)
    {
        int dx = e.getX() - m_lastX;
        int dy = e.getY() - m_lastY;
        m_lastX = e.getX();
        m_lastY = e.getY();

        if (dx != 0 || dy != 0)
            sendReport(dx, dy, 0);
    }

    public void mouseEntered(MouseEvent e)
    {
        m_lastX = e.getX();
        m_lastY = e.getY();
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
        if (m_focusOnPress)
            e.getComponent().requestFocusInWindow();

        moveTo(e);
        m_buttons |= getButtonBit(e);
        sendReport(0, 0, 0);
    }

    public void mouseReleased(MouseEvent e)
    {
        moveTo(e);
        m_buttons &= ~getButtonBit(e);
        sendReport(0, 0, 0);
    }

    public void mouseMoved(MouseEvent e)
    {
        moveTo(e);
    }

    public void mouseDragged(MouseEvent e)
    {
        moveTo(e);
    }

    public void mouseWheelMoved(MouseWheelEvent e)
    {
        // a positive rotation is towards the user, the negative of a USB wheel report
        sendReport(0, 0, -e.getWheelRotation());
    }
}
