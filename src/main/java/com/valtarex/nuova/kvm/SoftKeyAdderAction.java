/*
 * Menu action, labelled from the MenuItem_Softkey_Add resource, that creates a new
 * SoftkeyConfigDlg on each use and shows it positioned relative to the main frame.
 */
package com.valtarex.nuova.kvm;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SoftKeyAdderAction extends AbstractAction
{
	protected NuovaViewerMainController m_mainController;
	public SoftKeyAdderAction(NuovaViewerMainController mainController)
	{
		super(mainController.getResource("MenuItem_Softkey_Add"));
		m_mainController = mainController;
	}

	public void actionPerformed(ActionEvent e)
	{
		SoftkeyConfigDlg softkeyDlg = new SoftkeyConfigDlg (m_mainController);		
		softkeyDlg.setLocationRelativeTo(m_mainController.getMainFrame());
		softkeyDlg.setVisible(true);
	}
}
