package com.valtarex.app.kvm;

import com.valtarex.kvm.avsp.AvspListener;

import java.beans.PropertyChangeEvent;

/**
 * Receives the AVSP properties of the session and its temporary credentials, and logs them.
 * The virtual media launch waits for the credentials itself.
 */
public class AVSPPropertyListener implements AvspListener
{
    protected DefaultViewerMainController m_mainController;

    public AVSPPropertyListener(DefaultViewerMainController mainController)
    {
        m_mainController = mainController;
    }

    public void temporaryCredentialsReceived(String userName, String password)
    {
        m_mainController.getLog().println(" Temporary credentials received for " + userName + ".");
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        m_mainController.getLog().println(" AVSP property " + evt.getPropertyName() + "=" + evt.getNewValue());
    }
}
