/*
 * A Swing menu action, labelled from the controller's resource strings, that asks the controller's
 * KVM session to resend the screen when fired.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.AppResourceManager;
import com.valtarex.app.kvm.DefaultViewerMainController;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

/**
 * 
 * Send the video refresh command
 */
public class VideoRefreshAction extends AbstractAction
{
    DefaultViewerMainController m_mainController;

    public VideoRefreshAction(DefaultViewerMainController controller)
    {
        super(controller.getAppResourceManager().getString("MainMenu_View_Refresh")); //$NON-NLS-1$
        m_mainController = controller;
    }

    public void actionPerformed(ActionEvent event)
    {
        try
        {
            // The session is fetched from the controller on each click rather than cached; an
            // IOException is only printed.
            m_mainController.getKVMSession().requestScreenRefresh();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
