package com.valtarex.nuova.kvm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.app.kvm.AppActions;
import com.valtarex.app.kvm.macros.MacroKeyStroke;
import com.valtarex.kvm.nativekeyboard.SingleCursorMouseSupport;
import com.valtarex.vm.VirtualMedia;
import com.valtarex.vm.abstractJPanelVM;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The menu's jobs on the viewer logged in to the stand-in. */
class ViewerMenuTest
{
    /** At most the stand-in's box (160 x 120), moved on by a frame, may differ. */
    static void assertSamePicture(BufferedImage expected, BufferedImage actual)
    {
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        // The box may differ both at its old place and at its new place, so up to 2 * 160 * 120 =
        // 38400 pixels may differ.
        assertTrue(Viewer.differing(expected, actual) <= 2 * 160 * 120);
    }

    @Test
    void captureToFileWritesThePanelsPicture(@TempDir File dir) throws Exception
    {
        Viewer viewer = Viewer.shared();
        Component panel = viewer.m_controller.getNormalVideoPanel().getComponent();
        AppActions actions = viewer.m_controller.getAppActions();
        JMenuItem item = Viewer.item(viewer.menu().getFileMenu(), actions.getCaptureToFileAction());

        BufferedImage shown = Viewer.picture(panel);
        // invokeLater, because the click opens a modal chooser and blocks the Swing thread until
        // it is answered; invokeAndWait would not return until then.
        SwingUtilities.invokeLater(item::doClick);
        JFileChooser chooser = Viewer.showing(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            // Given without an extension; the read below expects the action to write screen.png.
            chooser.setSelectedFile(new File(dir, "screen"));
            chooser.approveSelection();
        });
        // the file is written once the chooser's event has ended
        SwingUtilities.invokeAndWait(() -> {
        });
        assertSamePicture(shown, ImageIO.read(new File(dir, "screen.png")));
    }

    @Test
    void captureToClipboardPutsThePanelsPictureThere() throws Exception
    {
        Viewer viewer = Viewer.shared();
        Component panel = viewer.m_controller.getNormalVideoPanel().getComponent();
        AppActions actions = viewer.m_controller.getAppActions();

        BufferedImage shown = Viewer.picture(panel);
        // Viewer.click returns after the action has run, so the clipboard already holds the image.
        Viewer.click(Viewer.item(viewer.menu().getFileMenu(), actions.getCaptureToClipboardAction()));
        assertSamePicture(shown,
            (BufferedImage) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor));
    }

    @Test
    void macroKeysArriveAtTheStandInInOrder() throws Exception
    {
        Viewer viewer = Viewer.shared();
        int before = viewer.lines().length;
        Viewer.click(Viewer.item(viewer.menu().getMacrosMenu(), "Ctrl-Alt-Del"));

        // The left Ctrl release is the last stroke, so once it is logged every key line is there.
        assertNotNull(viewer.m_standIn.waitFor(String.format("key 0x%02X release", MacroKeyStroke.USB_CTRL_LEFT), 5000));
        List<String> keys = new ArrayList<String>();
        String[] lines = viewer.lines();
        // Only lines after the click count, and each is kept from "key " onwards.
        for (String line : Arrays.asList(lines).subList(before, lines.length))
            if (line.contains("] key "))
                keys.add(line.substring(line.indexOf("key ")));
        List<String> expected = new ArrayList<String>();
        int[] order = { MacroKeyStroke.USB_CTRL_LEFT, MacroKeyStroke.USB_ALT_LEFT, MacroKeyStroke.USB_DEL };
        for (int i = 0; i < 6; i++)
            expected.add(String.format("key 0x%02X %s", order[i < 3 ? i : 5 - i], i < 3 ? "press" : "release"));
        assertEquals(expected, keys);
    }

    /** Waits up to five seconds for the panel to show grey or colour. */
    static boolean showsGrey(Component panel, boolean grey) throws Exception
    {
        for (int n = 0; n < 50; n++, Thread.sleep(100))
        {
            BufferedImage p = Viewer.picture(panel);
            int colour = 0;
            // Samples the left column every 8 rows; a pixel whose red differs from its blue counts
            // as colour.
            for (int y = 0; y < p.getHeight(); y += 8)
            {
                int rgb = p.getRGB(0, y);
                if (((rgb >> 16) & 0xFF) != (rgb & 0xFF))
                    colour++;
            }
            // True as soon as no coloured sample is seen when grey is wanted, or at least one when
            // colour is wanted; false after 50 tries.
            if ((colour == 0) == grey)
                return true;
        }
        return false;
    }

    @Test
    void colourModeItemMakesTheStandInSwitch() throws Exception
    {
        Viewer viewer = Viewer.shared();
        JMenu view = viewer.menu().getViewMenu();
        Component panel = viewer.m_controller.getNormalVideoPanel().getComponent();
        try
        {
            Viewer.click(Viewer.item(view, viewer.m_controller.m_gray7Action));
            assertNotNull(viewer.m_standIn.waitFor("color mode grey 7", 5000));
            assertTrue(showsGrey(panel, true));
        }
        finally
        {
            // Colour 15 is set back in finally, so later tests on the shared viewer see colour
            // again.
            Viewer.click(Viewer.item(view, viewer.m_controller.m_color15Action));
            assertNotNull(viewer.m_standIn.waitFor("color mode color 15", 5000));
            assertTrue(showsGrey(panel, false));
        }
    }

    @Test
    void singleCursorItemTurnsTheModeOnAndOff() throws Exception
    {
        Viewer viewer = Viewer.shared();
        SingleCursorMouseSupport mouse = (SingleCursorMouseSupport) viewer.m_controller.getNormalViewMouseSupport();
        JMenuItem item = Viewer.item(viewer.menu().getToolsMenu(), viewer.m_controller.m_singleCursorAction);
        Component panel = viewer.m_controller.getNormalVideoPanel().getComponent();
        String title = viewer.m_controller.getMainFrame().getTitle();

        Viewer.click(item);
        assertTrue(mouse.isEnabled());
        // The second click turns the mode off, and the title must match the one from before.
        Viewer.click(item);
        assertFalse(mouse.isEnabled());
        assertEquals(title, viewer.m_controller.getMainFrame().getTitle());
        // after leaving the mode with its exit key (F12), the item turns it on again
        Viewer.click(item);
        KeyEvent f12 = new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F12, KeyEvent.CHAR_UNDEFINED);
        // Delivers F12 straight to the panel's key listeners on the Swing thread, without the
        // panel needing keyboard focus.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(panel.getKeyListeners()).forEach(l -> l.keyPressed(f12)));
        assertFalse(mouse.isEnabled());
        Viewer.click(item);
        assertTrue(mouse.isEnabled());
        // The last click leaves the mode off for the tests that follow.
        Viewer.click(item);
    }

    @Test
    void launchVirtualMediaShowsOneSessionInItsTab() throws Exception
    {
        // Uses a viewer of its own instead of the shared one; the finally block shuts the media
        // down again.
        Viewer viewer = new Viewer();
        viewer.run("secret", "title=Media");
        viewer.waitForPicture();
        try
        {
            JTabbedPane tabs = (JTabbedPane) viewer.m_controller.getMainFrame().getContentPane();
            // An array, so the inner listener class can write the flag.
            boolean[] addedOnSwingThread = { false };
            ((Container) tabs.getComponentAt(1)).addContainerListener(new ContainerAdapter()
            {
                public void componentAdded(ContainerEvent e)
                {
                    addedOnSwingThread[0] = SwingUtilities.isEventDispatchThread();
                }
            });
            Viewer.click(Viewer.item(viewer.menu().getToolsMenu(), viewer.m_controller.getVMLaunchAction()));
            // Waits up to ten seconds for the media panel to appear, then one more second before
            // checking the selection and whether it shows.
            for (int i = 0; i < 100 && Viewer.find(tabs, abstractJPanelVM.class) == null; i++)
                Thread.sleep(100);
            Thread.sleep(1000);
            // Tab 1, the tab watched above, must be the selected one.
            assertEquals(1, tabs.getSelectedIndex());
            assertTrue(Viewer.find(tabs, abstractJPanelVM.class).isShowing());
            assertTrue(addedOnSwingThread[0]);
            assertEquals(1, Arrays.stream(viewer.lines()).filter(l -> l.contains("[vm-server] client connected")).count());
        }
        finally
        {
            // Shuts down the media instance and clears its main panel, so later tests start
            // without them.
            VirtualMedia.getExistingInstance().shutdown();
            VirtualMedia.setMainPanelAsNull();
        }
    }
}
