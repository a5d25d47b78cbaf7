/*
 * Checks that a soft key defined through the configuration dialog is saved to user preferences and
 * read back by a newly built controller, with its strokes in press and release order. Components
 * are found by walking the dialog's tree, then filled in and clicked on the Swing thread. The
 * preference that holds the soft keys is read before the test and put back after it.
 */
package com.valtarex.nuova.kvm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valtarex.app.kvm.macros.KeyboardMacro;
import com.valtarex.app.kvm.macros.MacroKeyStroke;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SoftkeyManagerTest
{
    static List<Component> components(Container c, List<Component> found)
    {
        for (Component child : c.getComponents())
        {
            found.add(child);
            if (child instanceof Container)
                components((Container) child, found);
        }
        return found;
    }

    static NuovaViewerMainController startController()
    {
        NuovaViewerMainController controller = new NuovaViewerMainController(new ArrayList());
        // Builds a controller with only the soft key manager and the app properties wired in; the
        // second call does the same to read back what was saved.
        controller.softKeyManager = new SoftkeyManager(controller);
        controller.appProperties = new NuovaAppProperties(controller);
        return controller;
    }

    @Test
    void softKeyAddedInTheDialogSurvivesARestart() throws Exception
    {
        Preferences prefs = Preferences.userNodeForPackage(NuovaAppProperties.class);
        // The stored value, or null if there is none, so the finally block can put it back.
        String saved = prefs.get(NuovaAppProperties.SOFT_KEY, null);
        try
        {
            NuovaViewerMainController first = startController();
            // Existing soft keys are counted, so the new key is expected at index count.
            int count = first.getSoftKeyManager().getSoftKeys().size();
            SwingUtilities.invokeAndWait(() -> {
                SoftkeyConfigDlg dialog = new SoftkeyConfigDlg(first);
                List<Component> all = components(dialog.getContentPane(), new ArrayList<Component>());
                for (Component c : all)
                {
                    if (c instanceof JTextField)
                        ((JTextField) c).setText("Ctrl-Q");
                    // Selects Q by its offset from A, as the key list starts at A.
                    if (c instanceof JComboBox)
                        ((JComboBox) c).setSelectedIndex(MacroKeyStroke.USB_Q - MacroKeyStroke.USB_A);
                }
                // Add takes Q; the modifier list follows the keys up to 0x65
                click(all, "<<SoftkeyConfigDlg_AddKey>>", "Add");
                // Index 0x65 - USB_A is key 0x65, so one more picks the first modifier, which the
                // expected strokes show is left Ctrl.
                for (Component c : all)
                    if (c instanceof JComboBox)
                        ((JComboBox) c).setSelectedIndex(0x65 - MacroKeyStroke.USB_A + 1);
                click(all, "<<SoftkeyConfigDlg_AddKey>>", "Add");
                click(all, "<<IDFF_OK>>", "OK");
            });
            // Saving writes the properties to preferences, where the second controller reads them.
            first.appProperties.save();

            List keys = startController().getSoftKeyManager().getSoftKeys();
            // Exactly one key more than before, added at the end.
            assertEquals(count + 1, keys.size());
            KeyboardMacro macro = (KeyboardMacro) keys.get(count);
            assertEquals("Ctrl-Q", macro.getName());
            // The expected order is Q press, Ctrl press, Ctrl release, Q release, where a flag of
            // 1 means a press.
            int[][] expected = { { MacroKeyStroke.USB_Q, 1 }, { MacroKeyStroke.USB_CTRL_LEFT, 1 },
                { MacroKeyStroke.USB_CTRL_LEFT, 0 }, { MacroKeyStroke.USB_Q, 0 } };
            for (int i = 0; i < expected.length; i++)
            {
                MacroKeyStroke stroke = (MacroKeyStroke) macro.getKeystrokes().get(i);
                assertEquals(expected[i][0], stroke.getKeyCode());
                assertEquals(expected[i][1] == 1, stroke.isKeyPress());
            }
        }
        finally
        {
            // Removes the key when none was stored before; flush writes the restored state to the
            // backing store.
            if (saved == null)
                prefs.remove(NuovaAppProperties.SOFT_KEY);
            else
                prefs.put(NuovaAppProperties.SOFT_KEY, saved);
            prefs.flush();
        }
    }

    static void click(List<Component> all, String text, String altText)
    {
        // Clicks every button whose text is either the bracketed key or the plain label, so a
        // match is found in either form.
        for (Component c : all)
            if (c instanceof AbstractButton
                && (text.equals(((AbstractButton) c).getText()) || altText.equals(((AbstractButton) c).getText())))
                ((AbstractButton) c).doClick();
    }
}
