/*
 * Builds an options dialog, modal or not as the caller chooses, with a tabbed pane filling the
 * centre and an OK, Apply and Cancel row along the bottom. The controller passed in supplies the
 * actions for all three buttons, so their text and behaviour come from it. Tabs are added
 * afterwards through addTabPanel, each titled by its panel's tag name. OK is the root pane's
 * default button, so Enter fires its action.
 */
package com.valtarex.app.kvm.optionsdialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TabbedOptionsDialog extends JDialog
{
	protected TabbedOptionsDialogController m_controller;
	private JButton m_applyButton;
	private JPanel m_buttonPanel;
	private JButton m_cancelButton;
	private JPanel m_contentPanel;
	private ButtonGroup m_mouseAccelerationButtonGroup;
	private JButton m_okButton;
	private JTabbedPane m_tabbedPanel;

	/**
	 * Must run before the constructor sets the button actions, because it is what creates the
	 * buttons.
	 */
	private void initComponents()
	{
		m_mouseAccelerationButtonGroup = new ButtonGroup();
		m_contentPanel = new JPanel();
		m_tabbedPanel = new JTabbedPane();
		m_buttonPanel = new JPanel();
		m_okButton = new JButton();
		m_applyButton = new JButton();
		m_cancelButton = new JButton();
		GridBagConstraints gridBagConstraints;

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		m_contentPanel.setLayout(new GridBagLayout());

		gridBagConstraints = new GridBagConstraints();
		// Filling both ways with weights of 1.0 lets the tabbed pane take all extra space when the
		// dialog is resized.
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		m_contentPanel.add(m_tabbedPanel, gridBagConstraints);

		getContentPane().add(m_contentPanel, BorderLayout.CENTER);

		m_buttonPanel.setLayout(new GridBagLayout());

		gridBagConstraints = new GridBagConstraints();
		// Only OK gets weightx 1.0 and an EAST anchor, so the spare width sits left of it and the
		// three buttons stay grouped at the right edge.
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		m_buttonPanel.add(m_okButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		m_buttonPanel.add(m_applyButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		m_buttonPanel.add(m_cancelButton, gridBagConstraints);

		getContentPane().add(m_buttonPanel, BorderLayout.SOUTH);

		// Sizes the dialog to its components as they are now; tabs added later need another pack,
		// which the controller does before showing.
		pack();
	}

	public TabbedOptionsDialog(TabbedOptionsDialogController controller, Frame parentFrame, boolean modal)
	{
		super(parentFrame, modal);
		m_controller = controller;

		initComponents();

		m_okButton.setAction(m_controller.getOKAction());
		m_cancelButton.setAction(m_controller.getCancelAction());
		m_applyButton.setAction(m_controller.getApplyAction());

		getRootPane().setDefaultButton(m_okButton);
	}

	public void addTabPanel(OptionsDialogTabbedPanel tabPanel)
	{
		m_tabbedPanel.add(tabPanel.getPanel(), tabPanel.getTagName());
	}
}
