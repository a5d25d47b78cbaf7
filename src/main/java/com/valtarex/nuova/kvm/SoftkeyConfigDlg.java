/*
 * Builds a modal dialog in which the user names a soft key and collects keys one at a time from a
 * combo box. Add appends the selected key's USB code to m_chosenKeys, Clear empties that list, and
 * the label shows the chosen keys joined by " + ". addKey fills m_keyCodes and the combo box
 * together, so a combo index doubles as a list index. OK turns the chosen keys into a
 * KeyboardMacro of presses and then releases, and Cancel or closing the window discards the keys.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.app.kvm.macros.KeyboardMacro;
import com.valtarex.app.kvm.macros.MacroKeyStroke;
import com.valtarex.app.util.USBKeyCap;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog that adds a soft key: a name and the keys it holds down together, chosen one by one.
 * OK hands the new soft key to the controller's SoftkeyManager.
 */
public class SoftkeyConfigDlg extends JDialog
{
	protected NuovaViewerMainController m_mainController;
	/** USB codes of the keys offered, in the order of the key box. */
	protected ArrayList m_keyCodes = new ArrayList();
	/** USB codes of the keys chosen so far. */
	protected ArrayList m_chosenKeys = new ArrayList();
	private JTextField m_nameField;
	private JComboBox m_keyComboBox;
	private JLabel m_keysLabel;
	private JButton m_addKeyButton;
	private JButton m_clearButton;
	private JButton m_okButton;
	private JButton m_cancelButton;

	public SoftkeyConfigDlg(NuovaViewerMainController mainController)
	{
		// Passing true makes the dialog modal, so a caller's setVisible(true) blocks until OK or
		// Cancel disposes it.
		super(mainController.getMainFrame(), true);
		m_mainController = mainController;
		// initComponents reads resource texts through m_mainController, so the field must be set
		// before this call.
		initComponents();
	}

	private void initComponents()
	{
		m_nameField = new JTextField(20);
		m_keyComboBox = new JComboBox();
		m_keysLabel = new JLabel(" ");
		m_addKeyButton = new JButton(m_mainController.getResource("SoftkeyConfigDlg_AddKey"));
		m_clearButton = new JButton(m_mainController.getResource("SoftkeyConfigDlg_Clear"));
		m_okButton = new JButton(m_mainController.getResource("IDFF_OK"));
		m_cancelButton = new JButton(m_mainController.getResource("IDFF_CANCEL"));

		// With DISPOSE_ON_CLOSE, closing the window drops the chosen keys without adding a soft
		// key, just as Cancel does.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(m_mainController.getResource("SoftkeyConfigDlg_Title"));

		// letters to the application key, then the modifiers
		for (int code = MacroKeyStroke.USB_A; code <= 0x65; code++)
			addKey(code);
		// This range is added after the first, so its keys follow the letters in both the combo
		// box and m_keyCodes.
		for (int code = MacroKeyStroke.USB_CTRL_LEFT; code <= 0xe7; code++)
			addKey(code);

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 10, 5, 5);
		panel.add(new JLabel(m_mainController.getResource("SoftkeyConfigDlg_Name")), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(m_nameField, gbc);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 10, 5, 5);
		panel.add(new JLabel(m_mainController.getResource("SoftkeyConfigDlg_Key")), gbc);
		panel.add(m_keyComboBox, gbc);
		panel.add(m_addKeyButton, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(m_clearButton, gbc);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 10, 5, 5);
		panel.add(new JLabel(m_mainController.getResource("SoftkeyConfigDlg_Keys")), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(m_keysLabel, gbc);
		getContentPane().add(panel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(m_okButton);
		buttonPanel.add(m_cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		m_addKeyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The selected index also indexes m_keyCodes because addKey keeps both aligned;
				// nothing rejects a key chosen twice, so a repeat becomes a second press in the
				// macro.
				m_chosenKeys.add(m_keyCodes.get(m_keyComboBox.getSelectedIndex()));
				updateKeysLabel();
			}
		});
		m_clearButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_chosenKeys.clear();
				updateKeysLabel();
			}
		});
		m_okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				okPressed();
			}
		});
		m_cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		// Pressing Enter, for example in the name field, triggers OK.
		getRootPane().setDefaultButton(m_okButton);
		pack();
	}

	private void addKey(int code)
	{
		// The code and its name must always be added together, or combo indexes would pick the
		// wrong code.
		m_keyCodes.add(new Integer(code));
		m_keyComboBox.addItem(USBKeyCap.keyCodeToName(code));
	}

	private void updateKeysLabel()
	{
		// Two chosen keys produce " X + Y", with each name taken from USBKeyCap.keyCodeToName.
		StringBuffer text = new StringBuffer(" ");
		for (int i = 0; i < m_chosenKeys.size(); i++)
		{
			if (i > 0)
				text.append(" + ");
			text.append(USBKeyCap.keyCodeToName(((Integer) m_chosenKeys.get(i)).intValue()));
		}
		m_keysLabel.setText(text.toString());
		// The dialog is packed again because the label widens as keys are added.
		pack();
	}

	/**
	 * Adds the soft key and closes; without a name or a key the dialog stays open. The keys are
	 * pressed in the order chosen and released in reverse order.
	 */
	protected void okPressed()
	{
		// tabs and line breaks separate the saved soft keys
		String name = m_nameField.getText().replace('\t', ' ').replace('\n', ' ').trim();
		// The check runs on the trimmed name, so a name made only of spaces or tabs counts as
		// empty.
		if (name.length() == 0 || m_chosenKeys.isEmpty())
		{
			m_mainController.showMessage(m_mainController.getResource("SoftkeyConfigDlg_Incomplete"));
			return;
		}
		KeyboardMacro macro = new KeyboardMacro(name);
		for (int i = 0; i < m_chosenKeys.size(); i++)
			macro.addKeystroke(new MacroKeyStroke(((Integer) m_chosenKeys.get(i)).intValue(), true));
		// Three chosen keys give six strokes: three presses, then three releases, with the last
		// key chosen released first.
		for (int i = m_chosenKeys.size() - 1; i >= 0; i--)
			macro.addKeystroke(new MacroKeyStroke(((Integer) m_chosenKeys.get(i)).intValue(), false));
		// NuovaMainMenu attaches itself as an observer of this manager, and its update rebuilds
		// the Macros menu.
		m_mainController.getSoftKeyManager().addSoftKey(macro);
		// Reached only after the soft key has been added; the incomplete path returns earlier and
		// keeps the user's entries.
		dispose();
	}
}
