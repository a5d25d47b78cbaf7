package com.valtarex.nuova.kvm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.app.AppResourceManager;
import com.valtarex.kvm.base.DefaultVideoPanel;
import com.valtarex.stubs.DvcEncoder;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest
{
    @Test
    void missingLocalizationBundleFallsBackToTheBuiltInOne() throws Exception
    {
        // nothing listens on port 1, so the connection fails at once and the viewer waits
        try
        {
            new Main().runApp(new String[] { "lfile=com.valtarex.NoSuchRes", "ip=127.0.0.1", "kmport=1", "vport=1" });

            // An unknown lfile bundle makes runApp set the ResourceFile property to the built-in
            // bundle, and its Exit text is then found.
            assertEquals("com.valtarex.nuova.kvm.Res", System.getProperty("ResourceFile"));
            assertEquals("Exit", AppResourceManager.getString("MainMenu_File_Exit"));
        }
        finally
        {
            // on the event thread without waiting, as a dispose from here waits on it
            Window[] windows = Window.getWindows();
            SwingUtilities.invokeLater(() -> {
                for (Window w : windows)
                    w.dispose();
            });
        }
    }

    @Test
    void startedOnTheStandInShowsTheMainWindowWithItsPicture() throws Exception
    {
        Viewer viewer = Viewer.shared();
        JFrame frame = viewer.m_controller.getMainFrame();
        Component panel = viewer.m_controller.getNormalVideoPanel().getComponent();
        // The window must be showing, carry the title given at start and contain the normal video
        // panel.
        assertTrue(frame.isShowing());
        assertEquals("Stand-in", frame.getTitle());
        assertTrue(SwingUtilities.isDescendingFrom(panel, frame));

        // the stand-in's gradient in 15 bit colour, but where its moving box is
        BufferedImage picture = Viewer.picture(panel);
        int w = picture.getWidth(), h = picture.getHeight();
        int[] expected = DvcEncoder.picture(w, h, 0, 0);
        int near = 0;
        for (int i = 0; i < w * h; i++)
        {
            int d = 0, a = picture.getRGB(i % w, i / w), b = expected[i];
            // A pixel is near when no channel differs by 8 or more; 15-bit colour drops at most 7
            // per channel, so gradient pixels away from the box should pass.
            for (int shift = 0; shift < 24; shift += 8)
                d = Math.max(d, Math.abs(((a >> shift) & 0xFF) - ((b >> shift) & 0xFF)));
            if (d < 8)
                near++;
        }
        // More than nine tenths must be near; the remaining tenth leaves room for the moving box.
        assertTrue(near > w * h * 9 / 10, near + " of " + w * h);
    }

    @Test
    void sslv3LogsInOverSslv3AndShowsThePicture() throws Exception
    {
        Viewer viewer = new Viewer();
        viewer.run("secret", "sslv3=1");
        viewer.waitForPicture();
        assertNotNull(viewer.m_standIn.waitFor("(SSLv3, ", 5000));
        assertTrue(viewer.m_controller.getNormalVideoPanel().getComponent().isShowing());
        // A frame count above zero means the panel has painted decoded video, not only been laid
        // out.
        assertTrue(((DefaultVideoPanel) viewer.m_controller.getNormalVideoPanel()).m_frameCount > 0);
    }

    @Test
    void switchingAwayAndBackTellsTheStandInTheFocus() throws Exception
    {
        Viewer viewer = Viewer.shared();
        JFrame frame = viewer.m_controller.getMainFrame();
        int before = viewer.lines().length;
        SwingUtilities.invokeAndWait(() -> {
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_DEACTIVATED));
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_ACTIVATED));
        });
        String focus = "";
        // Polls for up to five seconds, 50 rounds of 100 ms, rebuilding the focus sequence from
        // the new lines each round; "false true " is the deactivation followed by the activation.
        for (int i = 0; i < 50 && !focus.contains("false true "); i++, Thread.sleep(100))
        {
            focus = "";
            String[] lines = viewer.lines();
            for (String line : Arrays.asList(lines).subList(before, lines.length))
                if (line.contains("] focus "))
                    focus += line.substring(line.indexOf("] focus ") + 8) + " ";
        }
        // another window of the test run may take the focus in between
        assertTrue(focus.contains("false true "), focus);
    }

    @Test
    void debugLogHidesThePasswordAndTheServerKey(@TempDir File dir) throws Exception
    {
        // the wrong password ends the forked viewer once it has logged its arguments
        Viewer viewer = new Viewer();
        // args gives six entries; copying them into seven makes room for the server key as the
        // last argument.
        String[] args = Arrays.copyOf(viewer.args("pw-9z", "debug=1"), 7);
        args[6] = "serverkey=key-7q";
        String out = Viewer.fork(dir, args);
        viewer.m_standIn.stop();

        // Both values must appear masked, and neither plain value may appear anywhere in the
        // output.
        assertTrue(out.contains(" passwd=****") && out.contains(" serverkey=****"), out);
        assertFalse(out.contains("pw-9z") || out.contains("key-7q"), out);
    }
}
