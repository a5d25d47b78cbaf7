package com.valtarex.app.kvm;

import com.valtarex.kvm.avsp.AvspKvmSession;
import com.valtarex.kvm.base.KvmSession;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

/**
 * Passes the controller's settings that the session applies on to the session: PASSTHROUGH to
 * the keyboard support of the windowed video panel, mouse_accel and BandwidthThrottle to the
 * target.
 */
public class ViewerPropertyChangeListener implements PropertyChangeListener
{
    protected DefaultViewerMainController m_mainController;

    public ViewerPropertyChangeListener(DefaultViewerMainController mainController)
    {
        m_mainController = mainController;
    }

    /**
     * Changes made before the session is connected, or after it is shut down, are not passed on.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        String name = evt.getPropertyName();
        Object value = evt.getNewValue();
        KvmSession session = m_mainController.getKVMSession();
        if ((session == null) || (value == null))
        {
            return;
        }
        try
        {
            if (name.equals("PASSTHROUGH"))
            {
                if (session.getKeyboardSupport() != null)
                {
                    session.getKeyboardSupport().setPassthroughEnabled(m_mainController.getNormalVideoPanel(),
                        Boolean.valueOf(value.toString().trim()).booleanValue());
                }
            }
            else if (name.equals("mouse_accel"))
            {
                // mouse_accel is kept as text in the saved settings
                ((AvspKvmSession) session).send(5, Integer.valueOf(value.toString().trim()), null);
            }
            else if (name.equals("BandwidthThrottle"))
            {
                ((AvspKvmSession) session).send(2, value, null);
            }
        }
        catch (IOException e)
        {
            m_mainController.getLog().println(" Failed to send " + name + ": " + e.getMessage());
        }
    }
}
