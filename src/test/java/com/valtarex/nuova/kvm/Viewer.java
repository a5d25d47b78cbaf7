package com.valtarex.nuova.kvm;

import com.valtarex.kvm.base.DefaultVideoPanel;
import com.valtarex.stubs.ApplianceStandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The viewer as Main starts it, on an appliance stand-in of its own in this JVM, and the dialogs it
 * shows. A viewer stays until the JVM ends: a closed connection ends the process.
 */
class Viewer
{
    static Viewer s_shared;

    final ByteArrayOutputStream m_out = new ByteArrayOutputStream();
    final ApplianceStandIn m_standIn = new ApplianceStandIn("admin", "secret", new PrintStream(m_out, true));
    NuovaViewerMainController m_controller;

    /** The viewer logged in to its stand-in that the tests share. */
    static synchronized Viewer shared() throws Exception
    {
        if (s_shared == null)
        {
            s_shared = new Viewer();
            s_shared.run("secret", "title=Stand-in");
            s_shared.waitForPicture();
        }
        return s_shared;
    }

    Viewer() throws Exception
    {
        m_standIn.start(0, 0);
    }

    String[] args(String password, String title)
    {
        return new String[] { "ip=127.0.0.1", "kmport=" + m_standIn.getControlPort(),
            "vport=" + m_standIn.getVideoPort(), "user=admin", "passwd=" + password, title };
    }

    /** Runs Main on the stand-in; returns once the viewer has connected. */
    void run(String password, String title) throws Exception
    {
        new Main().runApp(args(password, title));
        m_controller = Main.mainController;
    }

    /** Waits until the main window shows, the first frame has been painted and the panel has the video's size. */
    void waitForPicture() throws Exception
    {
        for (int i = 0; i < 100 && !(m_controller.getMainWindow().isShowing()
            && ((DefaultVideoPanel) m_controller.getNormalVideoPanel()).m_frameCount > 0
            && m_controller.getNormalVideoPanel().getComponent().getWidth()
                == m_controller.getKVMSession().getVideoModel().getPixelArrayWidth()); i++)
            Thread.sleep(100);
    }

    /** The lines the stand-in printed. */
    String[] lines()
    {
        return m_out.toString().split("\n");
    }

    NuovaMainMenu menu()
    {
        return (NuovaMainMenu) m_controller.getMainWindow().getJMenuBar();
    }

    /** The item of the menu, or of its submenus, that runs the action or shows the text. */
    static JMenuItem item(JMenu menu, Object actionOrText)
    {
        for (int i = 0; i < menu.getItemCount(); i++)
        {
            JMenuItem item = menu.getItem(i);
            if (item instanceof JMenu)
                item = item(((JMenu) item), actionOrText);
            if (item != null && (item.getAction() == actionOrText || actionOrText.equals(item.getText())))
                return item;
        }
        return null;
    }

    /** Clicks the button on the Swing thread and returns when its action has run. */
    static void click(AbstractButton button) throws Exception
    {
        SwingUtilities.invokeAndWait(button::doClick);
    }

    /** The component's picture as it paints it now. */
    static BufferedImage picture(Component c) throws Exception
    {
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            Graphics g = image.createGraphics();
            c.paint(g);
            g.dispose();
        });
        return image;
    }

    /** The number of pixels in which two pictures of the same size differ. */
    static int differing(BufferedImage a, BufferedImage b)
    {
        int n = 0;
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++)
                if ((a.getRGB(x, y) & 0xFFFFFF) != (b.getRGB(x, y) & 0xFFFFFF))
                    n++;
        return n;
    }

    /** The first component of the type in the container. */
    static <T> T find(Container c, Class<T> type)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child))
                return type.cast(child);
            T found = (child instanceof Container) ? find((Container) child, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** A showing dialog that holds a component of the type, waited for up to ten seconds. */
    static <T> T showing(Class<T> type) throws Exception
    {
        for (int i = 0; i < 100; i++)
        {
            for (Window w : Window.getWindows())
            {
                T found = (w instanceof JDialog && w.isShowing()) ? find(((JDialog) w).getContentPane(), type) : null;
                if (found != null)
                    return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog with a " + type.getSimpleName() + " shows");
    }

    /** Answers the showing message or question with the option of the given text (null: OK); returns the message. */
    static String answer(String option) throws Exception
    {
        JOptionPane pane = showing(JOptionPane.class);
        Object value = JOptionPane.OK_OPTION;
        for (Object o : (pane.getOptions() == null) ? new Object[0] : pane.getOptions())
            if (o.equals(option))
                value = o;
        Object chosen = value;
        Window dialog = SwingUtilities.getWindowAncestor(pane);
        // the dialog takes a value once its shown event, which clears the value, has run: showing it queues that
        // event under the tree lock, so the value set after the lock is free follows it; the dialog closes once it is set
        synchronized (pane.getTreeLock())
        {
        }
        SwingUtilities.invokeAndWait(() -> pane.setValue(chosen));
        // a modal dialog shown off the Swing thread that closed before that thread began to wait on it leaves the thread
        // waiting: closing it again ends the wait, and the thread disposes of the dialog once it has its value
        while (dialog.isDisplayable())
        {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
        }
        return String.valueOf(pane.getMessage());
    }

    /**
     * Runs the viewer in a JVM of its own, answering each message with OK, until it exits;
     * returns its output with a line "message: ..." per message, and "exit " with its status.
     */
    static String fork(File dir, String... args) throws Exception
    {
        File out = new File(dir, "viewer.out");
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), "-Djava.security.properties=" + System.getProperty("java.security.properties"),
            Viewer.class.getName()));
        command.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
        if (!p.waitFor(30, TimeUnit.SECONDS))
            p.destroyForcibly().waitFor();
        return new String(Files.readAllBytes(out.toPath())) + "exit " + p.exitValue();
    }

    public static void main(String[] args) throws Exception
    {
        Main.main(args);
        // the message is printed before it is answered, as the answer may end the viewer
        while (true)
        {
            System.out.println("message: " + showing(JOptionPane.class).getMessage());
            answer(null);
        }
    }
}
