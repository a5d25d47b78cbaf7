/*
 * Shows two options on one tab: the menu activation key as a combo box of key names, and the menu
 * hide delay as a spinner in whole seconds. The constructor fills both from the viewer
 * controller's properties, clamping the delay into the configured range. After that, the panel
 * listens to the controller so that a changed ACTIVATION_KEY reselects the matching name. Each
 * spinner change is written back to the controller at once as a MENU_HIDE_DELAY view property in
 * milliseconds. Cancel and apply do nothing here, and the panel always reports no changes.
 */
package com.valtarex.app.kvm.optionsdialog;

import com.valtarex.app.dropdownmenu.DropDownMenuProperties;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.macros.MacroKeyStroke;
import com.valtarex.app.util.USBKeyCap;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Dropdown Menu panel 
 * 
 */

public class DropdownMenuPanel extends JPanel implements PropertyChangeListener, OptionsDialogTabbedPanel
{
    public static final String MENU_HIDE_DELAY_MIN = "viewer_options_menu_hide_delay_min";
    public static final String MENU_HIDE_DELAY_MAX = "viewer_options_menu_hide_delay_max";

    protected DefaultViewerMainController m_viewerController;
    protected TabbedOptionsDialogController m_dialogController;
    protected boolean m_ignorePropertyChanged = false;
    protected SpinnerNumberModel m_hideDelayModel;
    
    /**
     * Constructs the dialog panel.
     * 
     * @param controller the viewer's main controller
     */
    public DropdownMenuPanel(DefaultViewerMainController controller)
    {
        m_viewerController = controller;
        initComponents();
        // initComponents must run first: propertyChange can call updateSelectedActivationKey,
        // which uses the combo box that initComponents creates.
        m_viewerController.addPropertyChangeListener(this);
        
        // Item i of the combo box is the name of code i of getValidMenuActivationKeys. Selection
        // is later done by name, so keyCodeToName must give the same name for a code each time.
        int[] menuActivationKeys = getValidMenuActivationKeys();        
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        for(int i = 0; i < menuActivationKeys.length; i++)
        {
            model.addElement(USBKeyCap.keyCodeToName(menuActivationKeys[i]));
        }
        m_activationKeystrokeComboBox.setModel(model);

        // The bounds are in seconds, since they are compared with the stored milliseconds divided
        // by 1000.
        int min = m_viewerController.getIntegerProperty(MENU_HIDE_DELAY_MIN, DropDownMenuProperties.MIN_HIDE_DELAY).intValue();
        int max = m_viewerController.getIntegerProperty(MENU_HIDE_DELAY_MAX, DropDownMenuProperties.MAX_HIDE_DELAY).intValue();

        // Integer division truncates, so 2500 ms gives 2. The fallback is min in milliseconds.
        int val = m_viewerController.getIntegerProperty("MENU_HIDE_DELAY", new Integer(min * 1000)).intValue() / 1000;
        // limit to within min/max
        if (val < min)
        {
            // For example, with min 2, max 30 and a stored 45000, val is 45 and is clamped here to
            // 30.
            val = min;
        }
        else if (val > max)
        {
            val = max;
        }

        // SpinnerNumberModel throws IllegalArgumentException when the value lies outside min..max,
        // so the clamp above must come first.
        m_hideDelayModel = new SpinnerNumberModel(val, min, max, 1);
        m_hideDelaySpinner.setModel(m_hideDelayModel);

        ChangeListenerImpl spinnerListener = new ChangeListenerImpl();
        // The listener is added after the initial value is set, so building the spinner writes
        // nothing back to the controller.
        m_hideDelayModel.addChangeListener(spinnerListener);

    }

    /**
     * Creates and lays out the panel's components.
     */
    private void initComponents()
    {
        m_activationKeystrokePanel = new JPanel();
        m_activationKeystrokeComboBox = new JComboBox();
        m_hideDelayPanel = new JPanel();
        m_hideDelaySpinner = new JSpinner();
        m_hideDelayLabel = new JLabel();

        setLayout(new GridBagLayout());

        m_activationKeystrokePanel.setLayout(new GridBagLayout());

        m_activationKeystrokePanel.setBorder(BorderFactory.createTitledBorder(m_viewerController.getResource("IDFF_MENU_ACTIVATION_KEYSTROKE")));
        // These placeholder items are replaced by the key names once the constructor sets its own
        // model.
        m_activationKeystrokeComboBox.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        GridBagConstraints gridBagConstraints;

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        m_activationKeystrokePanel.add(m_activationKeystrokeComboBox,
                gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        // REMAINDER gives the keystroke panel a row to itself, so the hide-delay panel is placed
        // on the row below.
        add(m_activationKeystrokePanel, gridBagConstraints);

        m_hideDelayPanel.setLayout(new GridBagLayout());

        m_hideDelayPanel.setBorder(BorderFactory.createTitledBorder(m_viewerController.getResource("IDFF_TOOLBAR_HIDE_DELAY")));
        m_hideDelaySpinner.setMinimumSize(new Dimension(50, 20));
        m_hideDelaySpinner.setPreferredSize(new Dimension(50, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        m_hideDelayPanel.add(m_hideDelaySpinner, gridBagConstraints);

        m_hideDelayLabel.setText(m_viewerController.getResource("IDFF_SECONDS"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        m_hideDelayPanel.add(m_hideDelayLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        // The last panel takes all spare vertical space. With the NORTH anchor, both panels stay
        // at the top of the tab.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        add(m_hideDelayPanel, gridBagConstraints);

    }

    // key codes as understood by USBKeyCap
    public int[] getValidMenuActivationKeys()
    {
        // Code 0 comes ahead of the named keys. The array order is the order of the combo box
        // items.
        return new int[] {
            0,
            MacroKeyStroke.USB_PRINTSCREEN,
            MacroKeyStroke.USB_PAUSE,
            MacroKeyStroke.USB_F1,
            MacroKeyStroke.USB_F2,
            MacroKeyStroke.USB_F3,
            MacroKeyStroke.USB_F4,
            MacroKeyStroke.USB_F5,
            MacroKeyStroke.USB_F6,
            MacroKeyStroke.USB_F7,
            MacroKeyStroke.USB_F8,
            MacroKeyStroke.USB_F9,
            MacroKeyStroke.USB_F10,
            MacroKeyStroke.USB_F11,
            MacroKeyStroke.USB_F12 };
    }
    
    /**
     * Update the GUI component with the view property value.
     * 
     */
    public void updateView()
    {
        // Set the properties on the components to match the state of the view.
        
        Integer hideDelay = m_viewerController.getIntegerProperty("MENU_HIDE_DELAY", new Integer(10000));
        // Milliseconds become whole seconds, so 2500 shows as 2, and a missing property shows as
        // 10. A changed value fires ChangeListenerImpl, which writes back 2000, not 2500.
        m_hideDelaySpinner.getModel().setValue(new Integer(hideDelay.intValue() / 1000));
        
        updateSelectedActivationKey();
    }

    public void updateSelectedActivationKey()
    {
        // A missing property falls back to code 0. The combo box is then selected by the name of
        // that code, not by its index.
        Integer keyCode = m_viewerController.getIntegerProperty("ACTIVATION_KEY", new Integer(0));
        String keyStrokeName = USBKeyCap.keyCodeToName(keyCode);
                
        m_activationKeystrokeComboBox.getModel().setSelectedItem(keyStrokeName);
    }
    
    public void propertyChange(PropertyChangeEvent evt)
    {
        // The name is matched without regard to case. Only the activation key is tracked here;
        // hide-delay changes from elsewhere show only when updateView runs.
        if (evt.getPropertyName().equalsIgnoreCase("ACTIVATION_KEY"))
        {
            updateSelectedActivationKey();
        }
    }

    // methods from OptionsDialogTabbedPanel interface
    public void cancelPressed()
    {
    }

    /**
     * Nothing is committed here. Spinner edits already reach the controller as view properties
     * through ChangeListenerImpl.
     */
    public void applyPressed()
    {
    }

    public JPanel getPanel()
    {
        return this;
    }

    public String getTagName()
    {
        // The tab label comes from the resource IDFF_TOOLBAR, not from a dropdown-menu key.
        return m_viewerController.getResource("IDFF_TOOLBAR");
    }

    public boolean hasChanges()
    {
        return false;
    }

    public void setController(TabbedOptionsDialogController dialogController)
    {
        m_dialogController = dialogController;
    }

    class ChangeListenerImpl implements ChangeListener
    {
        public void stateChanged(ChangeEvent e)
        {
            // Only changes from the hide-delay model are handled. The seconds are turned back into
            // milliseconds, so 5 becomes 5000.
            if (e.getSource() == m_hideDelayModel)
            {
                Integer val = (Integer)m_hideDelaySpinner.getValue();
                Integer newValue = new Integer(val.intValue() * 1000);
                
                m_ignorePropertyChanged = true;
                m_viewerController.setViewProperty("MENU_HIDE_DELAY", newValue);
                m_ignorePropertyChanged = false;
            }
        }
    }

    private javax.swing.JComboBox m_activationKeystrokeComboBox;

    private javax.swing.JPanel m_activationKeystrokePanel;

    private javax.swing.JLabel m_hideDelayLabel;

    private javax.swing.JPanel m_hideDelayPanel;

    private javax.swing.JSpinner m_hideDelaySpinner;

}
