/*
 * Menu action that shows the about dialog. It builds the dialog on first use and then reuses it.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.AppResourceManager;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.components.HelpAboutDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class HelpAboutAction extends AbstractAction
{

    DefaultViewerMainController m_mainController;

    protected HelpAboutDialog m_aboutDialog;

    public HelpAboutAction(DefaultViewerMainController mainController)
    {
        super(mainController.getAppResourceManager().getString("MainMenu_Help_About"));

        m_mainController = mainController;
    }

    public void actionPerformed(ActionEvent ae)
    {
        // The dialog is created lazily, so later invocations reuse the same instance.
        if (m_aboutDialog == null)
        {
            m_aboutDialog = new HelpAboutDialog(m_mainController, true);
        }

        // Each time, it is re-placed over the main frame and its info is refreshed before it is
        // shown, so a moved frame or changed info is reflected.
        m_aboutDialog.setLocationRelativeTo(m_mainController.getMainFrame());
        m_aboutDialog.setAboutInfo();
        m_aboutDialog.setVisible(true);
    }
}
