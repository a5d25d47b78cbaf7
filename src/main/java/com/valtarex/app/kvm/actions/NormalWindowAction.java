/*
 * Menu action that returns the viewer from full-screen mode by calling the main controller with
 * false.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.AppResourceManager;
import com.valtarex.app.kvm.DefaultViewerMainController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class NormalWindowAction extends AbstractAction
{
    DefaultViewerMainController m_mainController;

    public NormalWindowAction(DefaultViewerMainController mainController)
    {
        // The label is read from the resource manager when the action is built.
        super(mainController.getAppResourceManager().getString("MainMenu_View_NormalWindow"));
        
        m_mainController = mainController;
    }

    public void actionPerformed(ActionEvent ae)
    {
        m_mainController.setFullScreen(false);
    }
}
