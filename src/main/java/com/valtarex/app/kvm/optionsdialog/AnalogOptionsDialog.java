/*
 * A Swing options dialog with Mouse, General and Toolbar tabs and OK, Cancel and Apply buttons
 * whose actions come from the controller. The constructor builds the components, binds the
 * buttons, registers the dialog for controller property changes, fills the activation-key combo
 * box and sets up a hide-delay spinner in whole seconds. Spinner edits flow back to the controller
 * in milliseconds through ChangeListenerImpl. Controller property events flow the other way
 * through propertyChange, and refreshProperties re-reads every tab from the controller.
 */
package com.valtarex.app.kvm.optionsdialog;

import com.valtarex.app.AppResourceManager;
import com.valtarex.app.dropdownmenu.DropDownMenuProperties;
import com.valtarex.app.util.USBKeyCap;
import com.valtarex.kvm.properties.KVMProperties;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AnalogOptionsDialog extends JDialog implements PropertyChangeListener
{
    /**
     * Source of the button actions, the valid activation keys and all property reads and writes;
     * the tab panels are built from this same controller.
     */
    protected DigitalOptionsDialogController m_controller;
    protected boolean m_ignorePropertyChanged = false;
    /**
     * Spinner model in seconds; ChangeListenerImpl compares event sources against this exact
     * instance.
     */
    protected SpinnerNumberModel m_hideDelayModel;

    /** Creates new form AnalogOptionsDialog */
    public AnalogOptionsDialog(DigitalOptionsDialogController controller, Frame parent, boolean modal)
    {
        super(parent, modal);
        // Must be assigned before initComponents, which passes m_controller to the Mouse and
        // General panels.
        m_controller = controller;

        initComponents();

        // The buttons exist only after initComponents, so these bindings must follow it.
        m_okButton.setAction(m_controller.getOKAction());
        m_cancelButton.setAction(m_controller.getCancelAction());
        m_applyButton.setAction(m_controller.getApplyAction());

        m_controller.addPropertyChangeListener(this);

        getRootPane().setDefaultButton(m_okButton);

        // The combo box is the General panel's own (see initComponents), so the model set below
        // replaces that panel's list. Entries follow the array order, and an empty array leaves
        // the combo box empty.
        int[] activationKeys = controller.getValidMenuActivationKeys();

        DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
        for(int i = 0; i < activationKeys.length; i++)
        {
            comboModel.addElement(USBKeyCap.keyCodeToName(activationKeys[i]));
        }
        m_activationKeystrokeComboBox.setModel(comboModel);

        // Both bounds are in seconds, falling back to the DropDownMenuProperties limits.
        int minDelay = controller.getIntegerProperty("viewer_options_menu_hide_delay_min", DropDownMenuProperties.MIN_HIDE_DELAY).intValue();
        int maxDelay = controller.getIntegerProperty("viewer_options_menu_hide_delay_max", DropDownMenuProperties.MAX_HIDE_DELAY).intValue();
        // MENU_HIDE_DELAY is held in milliseconds, while the min and max are in seconds. Integer
        // division drops the remainder, so 5500 becomes 5. When the property is absent, minDelay
        // in milliseconds is the fallback, which getIntegerProperty also stores.
        int currentDelay = controller.getIntegerProperty("MENU_HIDE_DELAY", new Integer(minDelay * 1000)).intValue() / 1000;
        // Clamping is needed because the SpinnerNumberModel constructor throws
        // IllegalArgumentException for a value outside min..max; with min 1 and max 60, a stored
        // 120000 gives 120 and is cut to 60.
        if(currentDelay < minDelay)
        {
            currentDelay = minDelay;
        }
        else if(currentDelay > maxDelay)
        {
            currentDelay = maxDelay;
        }

        m_hideDelayModel = new SpinnerNumberModel(currentDelay, minDelay, maxDelay, 1);
        m_hideDelaySpinner.setModel(m_hideDelayModel);
        // The listener is attached only after the model holds its initial value, so building the
        // dialog writes nothing back to the controller.
        ChangeListener listener = new ChangeListenerImpl();

        m_hideDelayModel.addChangeListener(listener);
    }

    private void initComponents()
    {
        GridBagConstraints gridBagConstraints;

        m_contentPanel = new JPanel();
        m_tabbedPanel = new JTabbedPane();
        // The Mouse and General tabs are the panels the tabbed options dialog uses too.
        m_mouseTabPanel = new MouseAccelPanel(m_controller);
        m_generalTabPanel = new GeneralPanel(m_controller, m_controller.m_hasDropdownMenu);
        // The combo box field points at the General panel's component rather than a new one, so
        // both see the same model.
        m_activationKeystrokeComboBox = m_generalTabPanel.getActivationKeystrokeComboBox();
        m_toolbarTabPanel = new JPanel();
        m_hideDelayPanel = new JPanel();
        m_hideDelaySpinner = new JSpinner();
        m_hideDelayLabel = new JLabel();
        m_buttonPanel = new JPanel();
        m_okButton = new JButton();
        m_cancelButton = new JButton();
        m_applyButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(AppResourceManager.getString("IDFF_SESSION_OPTIONS"));
        m_contentPanel.setLayout(new GridBagLayout());


        m_tabbedPanel.addTab(AppResourceManager.getString("IDFF_MOUSE"), m_mouseTabPanel);


        m_tabbedPanel.addTab(AppResourceManager.getString("IDFF_GENERAL"), m_generalTabPanel);

        m_toolbarTabPanel.setLayout(new GridBagLayout());

        m_hideDelayPanel.setLayout(new GridBagLayout());

        m_hideDelayPanel.setBorder(BorderFactory.createTitledBorder(AppResourceManager.getString("IDFF_TOOLBAR_HIDE_DELAY")));
        // Minimum and preferred size are fixed together so the layout keeps the spinner at 50 by
        // 20 pixels.
        m_hideDelaySpinner.setMinimumSize(new Dimension(50, 20));
        m_hideDelaySpinner.setPreferredSize(new Dimension(50, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        m_hideDelayPanel.add(m_hideDelaySpinner, gridBagConstraints);

        m_hideDelayLabel.setText(AppResourceManager.getString("IDFF_SECONDS"));

        gridBagConstraints = new GridBagConstraints();
        // The label takes all spare width, which keeps the spinner at its fixed size beside it.
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        m_hideDelayPanel.add(m_hideDelayLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // NORTH with weighty 1.0 keeps the hide-delay box at the top of the tab instead of centred
        // vertically.
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        m_toolbarTabPanel.add(m_hideDelayPanel, gridBagConstraints);

        m_tabbedPanel.addTab(AppResourceManager.getString("IDFF_TOOLBAR"), m_toolbarTabPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        m_contentPanel.add(m_tabbedPanel, gridBagConstraints);

        getContentPane().add(m_contentPanel, java.awt.BorderLayout.CENTER);

        m_buttonPanel.setLayout(new GridBagLayout());

        m_okButton.setText(AppResourceManager.getString("IDFF_OK"));

        gridBagConstraints = new GridBagConstraints();
        // Only the OK button has weightx, and anchoring it EAST pushes all three buttons to the
        // right edge.
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        m_buttonPanel.add(m_okButton, gridBagConstraints);

        m_cancelButton.setText(AppResourceManager.getString("IDFF_CANCEL"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        m_buttonPanel.add(m_cancelButton, gridBagConstraints);

        m_applyButton.setText(AppResourceManager.getString("IDFF_APPLY"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        m_buttonPanel.add(m_applyButton, gridBagConstraints);

        getContentPane().add(m_buttonPanel, java.awt.BorderLayout.SOUTH);

        pack();
    }

    /**
     * Reloads the tabs and the spinner from the controller. The spinner value is the stored
     * milliseconds divided by 1000, or 10 seconds when the property is absent. When that value
     * differs from the spinner's, the model fires stateChanged and ChangeListenerImpl writes it
     * back in milliseconds, so a stored 5500 is rewritten as 5000.
     */
    public void refreshProperties()
    {
        Integer menuHideDelay = m_controller.getIntegerProperty("MENU_HIDE_DELAY", new Integer(10000));

        m_mouseTabPanel.updateView();
        m_generalTabPanel.updateView();
        m_hideDelaySpinner.getModel().setValue(new Integer(menuHideDelay.intValue() / 1000));
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        String name = evt.getPropertyName();

        // The first two names are matched case-sensitively and the activation key
        // case-insensitively; any other property is ignored.
        if(name.equals("mouse_accel"))
        {
            // The new value must be an Integer, or the cast fails.
            m_mouseTabPanel.setMouseAccelMode(((Integer) evt.getNewValue()).intValue());
        }
        else if(name.equals("PASSTHROUGH"))
        {
            // As with the radio buttons, the panel's setSelected fires no action event, so the
            // passthrough value is not written back. The panel reads the value this event carries.
            m_generalTabPanel.updateView();
        }
        else if(name.equalsIgnoreCase("ACTIVATION_KEY"))
        {
            m_generalTabPanel.updateSelectedActivationKey();
        }
    }

    private JButton m_applyButton;
    private JComboBox m_activationKeystrokeComboBox;
    private JButton m_cancelButton;
    private JPanel m_contentPanel;
    private JPanel m_buttonPanel;
    private JTabbedPane m_tabbedPanel;
    private MouseAccelPanel m_mouseTabPanel;
    private GeneralPanel m_generalTabPanel;
    private JPanel m_hideDelayPanel;
    private JLabel m_hideDelayLabel;
    private JPanel m_toolbarTabPanel;
    private JButton m_okButton;
    private JSpinner m_hideDelaySpinner;

    /**
     * Converts spinner edits from seconds to milliseconds and stores them as the MENU_HIDE_DELAY
     * view property.
     */
    class ChangeListenerImpl implements ChangeListener
    {
        public void stateChanged(ChangeEvent e)
        {
            // Only events from the hide-delay model are handled, even if this listener is attached
            // elsewhere.
            if(e.getSource() == m_hideDelayModel)
            {
                Integer delay = (Integer) m_hideDelaySpinner.getValue();

                // Set milliseconds in the controller.
                delay = new Integer(delay.intValue() * 1000);
                // The flag is true only for the duration of the setViewProperty call and is reset
                // right after.
                m_ignorePropertyChanged = true;
                m_controller.setViewProperty("MENU_HIDE_DELAY", delay);
                m_ignorePropertyChanged = false;
            }
        }

    }

	/**
	 * Returns the General panel's combo box, the same one whose model the constructor filled.
	 */
	public JComboBox getM_activationKeystrokeComboBox() {
		return m_activationKeystrokeComboBox;
	}
    
    

}
