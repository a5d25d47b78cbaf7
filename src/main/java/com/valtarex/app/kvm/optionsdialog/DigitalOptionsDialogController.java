package com.valtarex.app.kvm.optionsdialog;

import com.valtarex.app.DialogController;
import com.valtarex.app.MainController;
import com.valtarex.app.dropdownmenu.DropDownMenuProperties;
import com.valtarex.app.kvm.macros.MacroKeyStroke;
import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.properties.KVMProperties;

import javax.swing.JDialog;

/**
 * Provides the menu options for controlling the Viewer.
 * 
 */

public class DigitalOptionsDialogController extends DialogController
{
    public static final String MENU_HIDE_DELAY_MIN = "viewer_options_menu_hide_delay_min";

    public static final String MENU_HIDE_DELAY_MAX = "viewer_options_menu_hide_delay_max";

    protected boolean m_hasDropdownMenu = true;

    protected KvmSession m_kvmSession;

    /**
     * Initializes the view for the controller.
     * 
     * @param mainController the root controller for the Viewer
     */
    public DigitalOptionsDialogController(MainController mainController, KvmSession kvmSession, boolean hasDropdownMenu)
    {
        super("OptionsDialogController", mainController);
        m_hasDropdownMenu = hasDropdownMenu;

        m_kvmSession = kvmSession;
        // Bounds for the hide-delay control, 1 to 10, held as view properties of this dialog.
        setViewProperty(MENU_HIDE_DELAY_MIN, DropDownMenuProperties.MIN_HIDE_DELAY);
        setViewProperty(MENU_HIDE_DELAY_MAX, DropDownMenuProperties.MAX_HIDE_DELAY);

        // Each default below is written only when the property is absent, so a value already set
        // on the main controller is kept.
        if (mainController.getProperty("PASSTHROUGH", null) == null)
        {
            mainController.setProperty("PASSTHROUGH", Boolean.TRUE);
        }

        if (mainController.getProperty("mouse_accel", null) == null)
        {
            mainController.setProperty("mouse_accel", KVMProperties.PROP_MOUSE_ACCEL_NONE);
        }

        if (mainController.getProperty("ACTIVATION_KEY", null) == null)
        {
            // The default must be one of the codes from getValidMenuActivationKeys; USB_F10 is in that
            // list.
            mainController.setProperty("ACTIVATION_KEY", new Integer(MacroKeyStroke.USB_F10));
        }

        if (mainController.getProperty("MENU_SHOW_DELAY", null) == null)
        {
            mainController.setProperty("MENU_SHOW_DELAY", new Integer(10));
        }
    }

    // key codes as understood by USBKeyCap
    public int[] getValidMenuActivationKeys()
    {
        // Same codes in the same order as DropdownMenuPanel.getValidMenuActivationKeys; keep the
        // two lists in step.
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

    public JDialog createView()
    {
        return new AnalogOptionsDialog(this, getMainController().getMainFrame(), true);
    }

    /**
     * Shows the dialog or sets the focus to it if it is already displayed.
     * 
     */
    @Override
    public void showDialog()
    {
        // The view is built once and reused on later calls.
        if(m_view == null)
        {
            setView(createView());
        }

        // Values are reloaded only when the dialog is opened, not while it is already on screen.
        if(!m_view.isVisible())
        {
            // Set the initial view property values.
            refreshView();

            m_view.setVisible(true);
        }
        else
        {
            if(m_view.isShowing())
            {
                ((JDialog) m_view).toFront();
            }
        }
    }

    /**
     * Updates the dialog view with the current properties values from the model.
     * 
     */
    protected void refreshView()
    {
        // Needs m_view set, as showDialog ensures. Clearing comes before refreshProperties so values
        // left from a previous opening are dropped before the dialog reads them back.
        AnalogOptionsDialog optionsDialog = ((AnalogOptionsDialog) m_view);

        // Center the Options Dialog with respect to the Viewer Window.
        optionsDialog.setLocationRelativeTo(getMainController().getMainFrame());

        // Clear the view properties before the dialog reloads its values.
        clearViewProperties();

        // Reload the property values into the dialog.
        optionsDialog.refreshProperties();
    }

    /**
     * Convenience accessor method to get the main controller.
     * 
     * @return The MainController for the viewer.
     */
    public MainController getMainController()
    {
        return ((MainController) m_parentController);
    }

    /**
     * Performs the action to apply the user's changes.
     * 
     */
    @Override
    public void performApplyAction()
    {
        // Commit the mouse, menu and passthrough view properties
        Object mouseAccelProp = commitProperty("mouse_accel");
        // Each result is applied below only when non-null; a null leaves that setting as it was.
        Object menuHideProp = commitProperty("MENU_HIDE_DELAY");
        Object passthroughProp = commitProperty("PASSTHROUGH");

        if(mouseAccelProp != null)
        {
            // Mouse acceleration goes to the KVM session, the other two to the root controller;
            // the cast expects an Integer.
            m_kvmSession.setProperty("mouse_accel", (Integer) mouseAccelProp);
        }

        if(passthroughProp != null)
        {
            getRootController().setProperty("PASSTHROUGH", (Boolean) passthroughProp);
        }

        if(menuHideProp != null)
        {
            getRootController().setProperty("MENU_HIDE_DELAY", menuHideProp);
        }

    }

}
