/*
 * Drives the options dialogs on the Swing event thread against a fresh MainController. The tabbed
 * controller must keep a tab's choices out of the controller's properties until apply, and drop
 * them on cancel. The analog dialog must show a hide delay even when none is stored. Buttons are
 * found by their text, which takes the <<key>> form that AppResourceManager.getString returns for
 * a key in no loaded bundle.
 */
package com.valtarex.app.kvm.optionsdialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.valtarex.app.MainController;
import com.valtarex.kvm.properties.KVMProperties;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class OptionsDialogApplyTest
{
    /** Clicks the button of the panel whose text is the given one. */
    static void click(Container c, String text)
    {
        // Walks the tree depth-first and clicks every matching button, not only the first; a
        // button that matches is not searched further.
        for (Component child : c.getComponents())
        {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                ((AbstractButton) child).doClick();
            else if (child instanceof Container)
                click((Container) child, text);
        }
    }

    @Test
    void applyCommitsTheTabsChoicesAndCancelDropsThem() throws Exception
    {
        MainController main = new MainController();
        // invokeAndWait rethrows a failed assertion from the lambda wrapped in
        // InvocationTargetException, so the test still fails.
        SwingUtilities.invokeAndWait(() -> {
            TabbedOptionsDialogController options = new TabbedOptionsDialogController(main);
            GeneralPanel general = new GeneralPanel(main, false);
            MouseAccelPanel mouse = new MouseAccelPanel(main);
            options.addTabPanel(general);
            options.addTabPanel(mouse);

            click(general, "<<IDFF_PASS_ALL_KEYSTROKES_TO_TARGET>>");
            // Cancel runs before apply, so apply has nothing to commit and PASSTHROUGH stays
            // unset.
            options.getCancelAction().actionPerformed(null);
            options.performApplyAction();
            assertNull(main.getProperty("PASSTHROUGH"));
            options.resetTabPanels();

            click(general, "<<IDFF_PASS_ALL_KEYSTROKES_TO_TARGET>>");
            click(mouse, "<<IDFF_LINUX>>");
            options.getApplyAction().actionPerformed(null);
            assertEquals(Boolean.TRUE, main.getProperty("PASSTHROUGH"));
            assertEquals(KVMProperties.PROP_MOUSE_ACCEL_LINUX, main.getProperty("mouse_accel"));
        });
    }

    @Test
    void hideDelayNotSetShowsTheMinimumInSeconds() throws Exception
    {
        MainController main = new MainController();
        SwingUtilities.invokeAndWait(() -> {
            DigitalOptionsDialogController options = new DigitalOptionsDialogController(main, null, true);
            AnalogOptionsDialog dialog = new AnalogOptionsDialog(options, null, false);
            dialog.refreshProperties();
            // With no MENU_HIDE_DELAY stored, the model shows 1 while the controller holds 1000
            // for the property.
            assertEquals(1, dialog.m_hideDelayModel.getValue());
            assertEquals(1000, options.getProperty("MENU_HIDE_DELAY"));
            dialog.dispose();
        });
    }
}
