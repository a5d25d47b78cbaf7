/*
 * Reconnects the AVSP session from a background thread, closing the connection first if it is
 * active. Credentials, host and ports come from the main controller's properties, with the same
 * defaults as the controller's own startSession. The protocol version is fixed at 1. connectToPort
 * gets port 0, channel 0, APCP false and no sharing, while setAPCPEnabled gets the USE_APCP
 * property.
 */
package com.valtarex.app.kvm;

import com.valtarex.kvm.avsp.AvspKvmSession;

import java.io.IOException;

/**
 * Connects the kvm session to the server on its own thread, closing an
 * active connection first.
 */
public class StartSessionThread extends Thread
{
    protected DefaultViewerMainController m_mainController;

    public StartSessionThread(DefaultViewerMainController controller)
    {
        m_mainController = controller;
    }

    public void run()
    {
        try
        {
            // The cast needs an AvspKvmSession; any other session type throws here, and the catch
            // below only prints the trace.
            AvspKvmSession session = (AvspKvmSession) m_mainController.getKVMSession();
            boolean active = session.getIsActive();
            if (active)
            {
                // A failed close is ignored, and the reconnect goes ahead anyway.
                try
                {
                    session.closeConnection();
                }
                catch (IOException ioe)
                {
                // Ignore.
                }
            }
            boolean apcpEnabled = false;
            String username = m_mainController.getStringProperty("USERNAME");
            String password = m_mainController.getStringProperty("PASSWORD");
            // grab the serverName
            String serverName = m_mainController.getStringProperty("HOST");
            // get vport and kmPort
            Integer vport = m_mainController.getIntegerProperty("VPORT", new Integer(2068));
            Integer kmPort = m_mainController.getIntegerProperty("KMPORT", new Integer(8192));
            Boolean useAPCP = m_mainController.getBooleanProperty("USE_APCP", Boolean.FALSE);

            session.setCredentials(username, password);
            session.setPrimaryPort(kmPort);
            session.setSecondaryPort(vport);
            session.setProtocolVersion(1);

            session.setAPCPEnabled(useAPCP);
            Log.println(" Connecting to " + serverName);
            session.connectToPort(serverName, 0, 0, apcpEnabled, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
