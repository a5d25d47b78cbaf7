/*
 * Menu action that switches the viewer into full-screen mode by calling the main controller with
 * true.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.AppResourceManager;
import com.valtarex.app.kvm.DefaultViewerMainController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class FullScreenAction extends AbstractAction
{
    DefaultViewerMainController m_mainController;

    public FullScreenAction(DefaultViewerMainController mainController)
    {
        // The menu label is looked up by resource key when the action is built.
        super(mainController.getAppResourceManager().getString("MainMenu_View_FullScreen"));
        
        m_mainController = mainController;
    }

    public void actionPerformed(ActionEvent ae)
    {
        m_mainController.setFullScreen(true);
    }
}
