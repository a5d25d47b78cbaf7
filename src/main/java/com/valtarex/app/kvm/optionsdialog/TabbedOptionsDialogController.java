/*
 * Controls the options dialog: it creates the view, keeps the registered tab panels in the order
 * they were added, and passes dialog events on to each of them. Before each showing it reloads
 * every tab through updateView, and Apply calls applyPressed on every tab in turn. The dialog
 * title comes from the resource key IDFF_SESSION_OPTIONS.
 */
package com.valtarex.app.kvm.optionsdialog;

import com.valtarex.app.AppResourceManager;
import com.valtarex.app.DialogController;
import com.valtarex.app.MainController;

import java.awt.Dialog;
import java.util.ArrayList;

import javax.swing.JDialog;

public class TabbedOptionsDialogController extends DialogController
{
	/**
	 * Holds the tab panels in insertion order; resetTabPanels and performApplyAction walk it in
	 * that order.
	 */
	protected ArrayList m_tabPanelList = new ArrayList();

	public TabbedOptionsDialogController(MainController mainController)
	{
		super("TabbedOptionsDialog", mainController);
		setView(createView());
	}

	public JDialog createView()
	{
		return new TabbedOptionsDialog(this, ((MainController) m_parentController).getMainFrame(), true);
	}

	public void addTabPanel(OptionsDialogTabbedPanel tabPanel)
	{
		// Keeps the panel for later refresh and apply, shows it as a tab, then hands it this
		// controller.
		m_tabPanelList.add(tabPanel);
		((TabbedOptionsDialog) m_view).addTabPanel(tabPanel);
		tabPanel.setController(this);
	}

	public void updateApplyButton()
	{
	}

	@Override
	public void showDialog()
	{
		// Builds a fresh view if none is set, packing it so the new dialog gets a size.
		if (m_view == null)
		{
			setView(createView());
			((Dialog) m_view).pack();
		}
		((Dialog) m_view).setTitle(m_parentController.getAppResourceManager().getString("IDFF_SESSION_OPTIONS"));

		// Only a hidden dialog is repositioned over the main frame and has its tabs reloaded; an
		// already showing one is just brought to the front.
		if (!m_view.isVisible())
		{
			TabbedOptionsDialog view = (TabbedOptionsDialog) m_view;

			view.pack();

			view.setLocationRelativeTo(((MainController) m_parentController).getMainFrame());

			resetTabPanels();

			updateApplyButton();

			// The view from createView is modal, so this call blocks until the dialog closes.
			m_view.setVisible(true);

		}
		else if (m_view.isShowing())
		{
			((JDialog) (m_view)).toFront();
		}
	}

	public void resetTabPanels()
	{
		for (int i = 0; i < m_tabPanelList.size(); i++)
			((OptionsDialogTabbedPanel) m_tabPanelList.get(i)).updateView();
	}

	/**
	 * Used to apply data in all tabs
	 */
	@Override
	public void performApplyAction()
	{
		for (int i = 0; i < m_tabPanelList.size(); i++)
			((OptionsDialogTabbedPanel) m_tabPanelList.get(i)).applyPressed();
	}
}
