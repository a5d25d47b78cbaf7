/*
 * A Swing menu action, labelled from the controller's resource strings, that resizes the main
 * window to fit its contents when fired.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.AppResourceManager;
import com.valtarex.app.kvm.DefaultViewerMainController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 
 * Resize the main window to remove white space
 */
public class ViewFitAction extends AbstractAction
{
    DefaultViewerMainController m_mainController;

    public ViewFitAction(DefaultViewerMainController controller)
    {
        super(controller.getAppResourceManager().getString("MainMenu_View_Fit")); //$NON-NLS-1$
        m_mainController = controller;
    }

    public void actionPerformed(ActionEvent event)
    {
        // pack() sizes the window to its components' preferred sizes, which drops any empty space
        // left by a manual resize.
        m_mainController.getMainWindow().pack();
    }

}
