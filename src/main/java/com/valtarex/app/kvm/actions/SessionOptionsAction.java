/*
 * Menu action whose label comes from a resource key. It asks the main controller for the options
 * dialog controller and shows that dialog.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.AppResourceManager;
import com.valtarex.app.kvm.DefaultViewerMainController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SessionOptionsAction extends AbstractAction
{    
    DefaultViewerMainController m_mainController;

    
    public SessionOptionsAction(DefaultViewerMainController mainController)
    {
        super(mainController.getAppResourceManager().getString("IDFF_SESSION_OPTIONS"));
        
        m_mainController = mainController;
    }

    public void actionPerformed(ActionEvent ae)
    {
        // The controller is fetched on every invocation rather than cached, so whatever the main
        // controller currently holds is shown.
        m_mainController.getOptionsDialogController().showDialog();
    }
}
