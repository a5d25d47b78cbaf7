/*
 * Lays out the General options tab and keeps its passthrough choice on a controller. A click on
 * the checkbox stores an uncommitted "PASSTHROUGH" view property. updateView reads the committed
 * values back into the widgets, hasChanges reports whether a view property is waiting, and
 * applyPressed commits it. View properties live on whichever controller m_controller holds at that
 * moment, so setController has to be called before the user edits the tab, or the choice and the
 * later check and commit use different controllers.
 */
package com.valtarex.app.kvm.optionsdialog;

import com.valtarex.app.AppResourceManager;
import com.valtarex.app.Controller;
import com.valtarex.app.util.USBKeyCap;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The General tab: keyboard passthrough and, for a viewer with a dropdown menu, the menu
 * activation keystroke. The passthrough choice is held as the controller's "PASSTHROUGH" view
 * property until Apply commits it. AnalogOptionsDialog uses this panel as its General tab.
 */
public class GeneralPanel extends JPanel implements OptionsDialogTabbedPanel
{
    /**
     * Reads and holds the choices: the controller given at construction, then the options
     * dialog's controller once setController is called.
     */
    protected Controller m_controller;
    /**
     * Fixed at construction. It decides whether the keystroke panel is laid out and whether
     * updateView selects a key in it.
     */
    protected boolean m_hasDropdownMenu;

    /**
     * The activation keystroke box is shown only when hasDropdownMenu is true; its entries are
     * set by the owner through getActivationKeystrokeComboBox.
     */
    public GeneralPanel(Controller controller, boolean hasDropdownMenu)
    {
        m_controller = controller;
        m_hasDropdownMenu = hasDropdownMenu;
        // Builds every widget, including the keystroke box even when it is never shown, so
        // getActivationKeystrokeComboBox never returns null.
        initComponents();
    }

    private void initComponents()
    {
        GridBagConstraints gridBagConstraints;

        m_keyboardPassthroughPanel = new JPanel();
        m_passthroughCheckBox = new JCheckBox();
        m_passthroughNoteLabel = new JLabel();
        m_activationKeystrokePanel = new JPanel();
        m_activationKeystrokeComboBox = new JComboBox();

        setLayout(new GridBagLayout());

        m_keyboardPassthroughPanel.setLayout(new GridBagLayout());

        m_keyboardPassthroughPanel.setBorder(BorderFactory.createTitledBorder(AppResourceManager.getString("IDFF_KEYBOARD_PASS_THROUGH_MODE")));
        m_passthroughCheckBox.setText(AppResourceManager.getString("IDFF_PASS_ALL_KEYSTROKES_TO_TARGET"));
        m_passthroughCheckBox.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                m_passthroughCheckBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        // REMAINDER ends the row after the checkbox, so the note label goes on the next row,
        // indented 30 pixels against the checkbox's 10.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        m_keyboardPassthroughPanel.add(m_passthroughCheckBox, gridBagConstraints);

        m_passthroughNoteLabel.setText(AppResourceManager.getString("IDFF_NOTE_IN_FULL_SCREEN"));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 30, 5, 10);
        m_keyboardPassthroughPanel.add(m_passthroughNoteLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 10, 10, 10);
        add(m_keyboardPassthroughPanel, gridBagConstraints);

        // Without a dropdown menu the tab holds only the passthrough panel; the keystroke box
        // exists but is never added.
        if (!m_hasDropdownMenu)
        {
            return;
        }

        m_activationKeystrokePanel.setLayout(new GridBagLayout());

        m_activationKeystrokePanel.setBorder(BorderFactory.createTitledBorder(AppResourceManager.getString("IDFF_MENU_ACTIVATION_KEYSTROKE")));
        // These are placeholder entries; the owner replaces this model with the real key names.
        m_activationKeystrokeComboBox.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        m_activationKeystrokePanel.add(m_activationKeystrokeComboBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // The two panels have different weights: the passthrough panel (weightx 1.0) fills the
        // width, and the keystroke panel (weighty 1.0) takes the spare height. Both are anchored
        // NORTH, so the controls stay at the top.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(m_activationKeystrokePanel, gridBagConstraints);
    }

    private void m_passthroughCheckBoxActionPerformed(ActionEvent evt)
    {
        // Any click stores a value, even one equal to the committed setting, so checking and then
        // unchecking the box still makes hasChanges true.
        m_controller.setViewProperty("PASSTHROUGH", m_passthroughCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE);
    }

    public void updateSelectedActivationKey()
    {
        // With no ACTIVATION_KEY set the default 0 is used, which keyCodeToName names "None". The
        // code 0x2b gives "Tab", and a code the table doesn't cover gives hex text such as "0x68".
        // The name is then selected in the box by its text, so the box's entries must use the same
        // names.
        Integer key = m_controller.getIntegerProperty("ACTIVATION_KEY", new Integer(0));
        String selectedItem = USBKeyCap.keyCodeToName(key);

        m_activationKeystrokeComboBox.getModel().setSelectedItem(selectedItem);
    }

    // methods from OptionsDialogTabbedPanel interface
    public void updateView()
    {
        // This reads the committed property, not the view property, so reopening the tab shows the
        // last applied choice. It is false when none exists.
        m_passthroughCheckBox.setSelected(m_controller.getBooleanProperty("PASSTHROUGH", Boolean.FALSE).booleanValue());
        if (m_hasDropdownMenu)
        {
            updateSelectedActivationKey();
        }
    }

    /**
     * Commits the passthrough choice to the main controller; nothing happens without a choice.
     */
    public void applyPressed()
    {
        m_controller.commitProperty("PASSTHROUGH");
    }

    public void cancelPressed()
    {
    }

    public JPanel getPanel()
    {
        return this;
    }

    public String getTagName()
    {
        return AppResourceManager.getString("IDFF_GENERAL");
    }

    /**
     * Only an options dialog controller can be set here. The constructor accepts any Controller.
     */
    public void setController(TabbedOptionsDialogController controller)
    {
        m_controller = controller;
    }

    public boolean hasChanges()
    {
        // This only checks whether a view property exists. It does not compare it with the
        // committed value.
        return m_controller.getViewProperty("PASSTHROUGH") != null;
    }

    public JComboBox getActivationKeystrokeComboBox()
    {
        return m_activationKeystrokeComboBox;
    }

    private JPanel m_keyboardPassthroughPanel;
    private JCheckBox m_passthroughCheckBox;
    private JLabel m_passthroughNoteLabel;
    private JPanel m_activationKeystrokePanel;
    private JComboBox m_activationKeystrokeComboBox;
}
