package com.valtarex.app.kvm;

import com.valtarex.kvm.avsp.AvspListener;

import java.beans.PropertyChangeEvent;

/**
 * Receives the AVSP properties of the session. The appliance's reason for closing the session
 * (AVSP property USER_DISCONNECT, an Integer 0 to 6) goes to the controller's
 * userDisconnectMessageReceived.
 */
public class AVSPPropertyListener implements AvspListener
{
    public static final String USER_DISCONNECT = "USER_DISCONNECT";

    protected DefaultViewerMainController m_mainController;

    public AVSPPropertyListener(DefaultViewerMainController mainController)
    {
        m_mainController = mainController;
    }

    /**
     * The virtual media launch waits for these itself; here they are only logged.
     */
    public void temporaryCredentialsReceived(String userName, String password)
    {
        m_mainController.getLog().println(" Temporary credentials received for " + userName + ".");
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        if (USER_DISCONNECT.equals(evt.getPropertyName()) && (evt.getNewValue() instanceof Integer))
        {
            m_mainController.userDisconnectMessageReceived(((Integer) evt.getNewValue()).intValue());
        }
    }
}
