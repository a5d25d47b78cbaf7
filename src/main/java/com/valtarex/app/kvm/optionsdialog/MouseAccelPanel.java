/*
 * Builds the mouse acceleration tab of the options dialog as three radio buttons in one titled
 * panel. A click stores that button's KVMProperties constant as a pending view property on the
 * controller. updateView reads mouse_accel back into the buttons, applyPressed commits the pending
 * value, and hasChanges reports whether one is pending. The panel itself holds no chosen value;
 * the state shared with the dialog is the controller's mouse_accel property.
 */
package com.valtarex.app.kvm.optionsdialog;

import com.valtarex.app.AppResourceManager;
import com.valtarex.app.Controller;
import com.valtarex.kvm.properties.KVMProperties;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The Mouse tab: the target's mouse acceleration (none, Windows or Linux). A choice is held as
 * the controller's "mouse_accel" view property until Apply commits it. AnalogOptionsDialog uses
 * this panel as its Mouse tab.
 */
public class MouseAccelPanel extends JPanel implements OptionsDialogTabbedPanel
{
    /**
     * Reads and holds the choice: the controller given at construction, then the options
     * dialog's controller once setController is called.
     */
    protected Controller m_controller;

    /**
     * initComponents only builds the widgets and selects no button, so the tab shows no choice
     * until updateView runs.
     */
    public MouseAccelPanel(Controller controller)
    {
        m_controller = controller;
        initComponents();
    }

    private void initComponents()
    {
        GridBagConstraints gridBagConstraints;

        m_mouseAccelerationButtonGroup = new ButtonGroup();
        m_osListPanel = new JPanel();
        m_noneRadioButton = new JRadioButton();
        m_windowsRadioButton = new JRadioButton();
        m_linuxRadioButton = new JRadioButton();

        setLayout(new GridBagLayout());

        m_osListPanel.setLayout(new GridBagLayout());

        m_osListPanel.setBorder(BorderFactory.createTitledBorder(AppResourceManager.getString("IDFF_MOUSE_ACCELERATION")));
        // Adding each button to the group is what makes the three exclusive; a button left out of
        // it could be selected alongside the others.
        m_mouseAccelerationButtonGroup.add(m_noneRadioButton);
        m_noneRadioButton.setText(AppResourceManager.getString("IDFF_NONE"));
        m_noneRadioButton.setToolTipText(AppResourceManager.getString("IDFF_NONE_TOOLTIP"));
        // The listener fires only on user clicks; setSelected in setMouseAccelMode fires no
        // ActionEvent, so updateView never records a pending change.
        m_noneRadioButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                m_noneRadioButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        // The first row has a top inset of 5 and the next two have 0, so with the bottom insets of
        // 5 the rows sit 5 pixels apart.
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        m_osListPanel.add(m_noneRadioButton, gridBagConstraints);

        m_mouseAccelerationButtonGroup.add(m_windowsRadioButton);
        m_windowsRadioButton.setText(AppResourceManager.getString("IDFF_WINDOWS"));
        m_windowsRadioButton.setToolTipText(AppResourceManager.getString("IDFF_WINDOWS_TOOLTIP"));
        m_windowsRadioButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                m_windowsRadioButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 5, 10);
        m_osListPanel.add(m_windowsRadioButton, gridBagConstraints);

        m_mouseAccelerationButtonGroup.add(m_linuxRadioButton);
        m_linuxRadioButton.setText(AppResourceManager.getString("IDFF_LINUX"));
        m_linuxRadioButton.setToolTipText(AppResourceManager.getString("IDFF_LINUX_TOOLTIP"));
        m_linuxRadioButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {
                m_linuxRadioButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        // Only the last row takes weighty 1.0 with a NORTH anchor, so spare height collects below
        // the Linux button and the list stays at the top.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 5, 10);
        m_osListPanel.add(m_linuxRadioButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // weighty 1.0 with a NORTH anchor and HORIZONTAL fill keeps the titled box at the top of
        // the tab and full width, however tall the dialog grows.
        add(m_osListPanel, gridBagConstraints);
    }

    /**
     * Each radio handler stores its own mouse_accel constant. The ButtonGroup guarantees that only
     * one of them is selected at a time.
     */
    private void m_linuxRadioButtonActionPerformed(ActionEvent evt)
    {
        // The constant is stored as given; ViewerPropertyChangeListener later sends the committed
        // value to the target by parsing its text as an integer.
        m_controller.setViewProperty("mouse_accel", KVMProperties.PROP_MOUSE_ACCEL_LINUX);
    }

    private void m_windowsRadioButtonActionPerformed(ActionEvent evt)
    {
        m_controller.setViewProperty("mouse_accel", KVMProperties.PROP_MOUSE_ACCEL_WINDOWS);
    }

    private void m_noneRadioButtonActionPerformed(ActionEvent evt)
    {
        m_controller.setViewProperty("mouse_accel", KVMProperties.PROP_MOUSE_ACCEL_NONE);
    }

    /**
     * The three radio buttons share one ButtonGroup, so selecting one clears the others. Any
     * unrecognised mode selects None.
     */
    void setMouseAccelMode(int mouseAccelMode)
    {
        // The constants are compared by intValue, so a saved number matches even when it is a
        // different object. For example, a stored mouse_accel equal to PROP_MOUSE_ACCEL_LINUX
        // selects the Linux button.
        if(mouseAccelMode == KVMProperties.PROP_MOUSE_ACCEL_NONE.intValue())
        {
            m_noneRadioButton.setSelected(true);
        }
        else if(mouseAccelMode == KVMProperties.PROP_MOUSE_ACCEL_LINUX.intValue())
        {
            m_linuxRadioButton.setSelected(true);
        }
        else if(mouseAccelMode == KVMProperties.PROP_MOUSE_ACCEL_WINDOWS.intValue())
        {
            m_windowsRadioButton.setSelected(true);
        }
        else
        {
            // unknown modes fall back to no acceleration
            m_noneRadioButton.setSelected(true);
        }
    }

    // methods from OptionsDialogTabbedPanel interface
    public void updateView()
    {
        // When mouse_accel is unset, the None constant is the default, so the None button is
        // selected.
        setMouseAccelMode(m_controller.getIntegerProperty("mouse_accel", KVMProperties.PROP_MOUSE_ACCEL_NONE).intValue());
    }

    /**
     * Commits the chosen acceleration to the main controller; nothing happens without a choice.
     */
    public void applyPressed()
    {
        m_controller.commitProperty("mouse_accel");
    }

    /**
     * There is nothing in the panel to undo; pending choices live only in the controller's view
     * properties.
     */
    public void cancelPressed()
    {
    }

    public JPanel getPanel()
    {
        return this;
    }

    public String getTagName()
    {
        // The tab title comes from the shared bundles; if no bundle holds the key, the tab shows
        // <<IDFF_MOUSE>>.
        return AppResourceManager.getString("IDFF_MOUSE");
    }

    public void setController(TabbedOptionsDialogController controller)
    {
        // Later clicks, updateView, applyPressed and hasChanges all use the new controller; a
        // pending value already set on the old controller stays there.
        m_controller = controller;
    }

    public boolean hasChanges()
    {
        // A pending value exists only after a radio click, because updateView selects buttons
        // without firing their listeners; merely opening the tab reports no change.
        return m_controller.getViewProperty("mouse_accel") != null;
    }

    private JPanel m_osListPanel;
    private ButtonGroup m_mouseAccelerationButtonGroup;
    private JRadioButton m_noneRadioButton;
    private JRadioButton m_windowsRadioButton;
    private JRadioButton m_linuxRadioButton;
}
