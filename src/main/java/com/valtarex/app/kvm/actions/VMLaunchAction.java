/*
 * Menu action labelled from the resource key for the VM launch item. When triggered it shows an
 * information message box with no parent component.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.AppResourceManager;
import com.valtarex.app.kvm.DefaultViewerMainController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class VMLaunchAction extends AbstractAction
{

    DefaultViewerMainController m_mainController;

    public VMLaunchAction(DefaultViewerMainController mainController)
    {
        // The label is resolved from the resource manager once, at construction.
        super(mainController.getAppResourceManager().getString("MainMenu_Tools_VM_Launch"));

        m_mainController = mainController;
    }

    public void actionPerformed(ActionEvent ae)
    {
        // TODO bring up VM Dialog
        JOptionPane.showMessageDialog(null, "Need to bring up VM dialog here.", "Launch VM",
                JOptionPane.INFORMATION_MESSAGE);
    }
}
