package com.valtarex.nuova.kvm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.kvm.avsp.AvspKvmSession;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the stand-in tells the viewer during a session, and how the viewer answers. */
class SessionEventsTest
{
    static String text(String key)
    {
        return ResourceBundle.getBundle("com.valtarex.nuova.kvm.Res").getString(key);
    }

    @Test
    void wrongPasswordEndsInTheLoginFailedMessageAlone(@TempDir File dir) throws Exception
    {
        // a failed login exits, so that viewer runs in a JVM of its own
        Viewer viewer = new Viewer();
        String out = Viewer.fork(dir, viewer.args("wrong", "title=Forked"));
        viewer.m_standIn.stop();

        // The forked viewer has already exited by now, so the refusal is looked for without
        // waiting.
        assertNotNull(viewer.m_standIn.waitFor("login refused: BAD_LOGIN", 0));
        assertTrue(out.contains("message: " + text("ConnectionDialog_LoginFailed")), out);
        assertFalse(out.contains(text("MainWindow_ConnectionDropped")), out);
        // The run must end with status 0, and the dropped-connection text must not follow the
        // login failure.
        assertTrue(out.endsWith("exit 0"), out);
    }

    @Test
    void inUseThenJoinLogsInAgainAsShared() throws Exception
    {
        Viewer viewer = new Viewer();
        AvspKvmSession first = new AvspKvmSession(null);
        first.setCredentials("admin", "secret");
        first.setPrimaryPort(viewer.m_standIn.getControlPort());
        first.setSecondaryPort(viewer.m_standIn.getVideoPort());
        first.setProtocolVersion(1);
        first.connectToPort("127.0.0.1", 1, 0, false, false);
        assertNotNull(viewer.m_standIn.waitFor("login accepted", 5000));

        viewer.run("secret", "title=Second");
        assertEquals(text("JoinSessionDialog_Message"), Viewer.answer(text("JoinSessionDialog_Join")));
        assertNotNull(viewer.m_standIn.waitFor("port 1, channel 0, shared", 5000));
    }

    @Test
    void sharingRequestAnsweredYesReachesTheStandInAsAccepted() throws Exception
    {
        Viewer viewer = Viewer.shared();
        viewer.m_standIn.command("share bob");
        assertEquals("bob " + text("Sharing_Request"), Viewer.answer(text("Sharing_Accept")));
        assertTrue(viewer.m_standIn.waitFor("sharing response slot", 5000).endsWith(": accepted"));
    }

    @Test
    void viewOnlyDisablesMacrosAndSessionOptions() throws Exception
    {
        Viewer viewer = new Viewer();
        viewer.run("secret", "title=Viewer");
        viewer.waitForPicture();
        // The switch to view only shows a message, which is answered with OK.
        viewer.m_standIn.command("viewonly 1");
        assertEquals(text("Session_Sharing_ViewOnly"), Viewer.answer(null));

        Object options = viewer.m_controller.getAppActions().getSessionOptionsAction();
        // Both the main window's menu and the full-screen window's menu bar are checked; the wait
        // below polls for up to five seconds until the full-screen options item is turned off.
        NuovaMainMenu[] menus = { viewer.menu(), (NuovaMainMenu) SwingUtilities.getRootPane(
            viewer.m_controller.getFullScreenVideoPanel().getComponent()).getJMenuBar() };
        // the full-screen window's Tools menu comes last
        for (int i = 0; i < 50 && Viewer.item(menus[1].getToolsMenu(), options).isEnabled(); i++)
            Thread.sleep(100);
        // The main title gains the view-only suffix after the title given at start.
        assertEquals("Viewer" + text("MainFrame_Title_ViewOnly"), viewer.m_controller.getMainFrame().getTitle());
        for (NuovaMainMenu menu : menus)
        {
            assertFalse(menu.getMacrosMenu().isEnabled());
            assertFalse(Viewer.item(menu.getToolsMenu(), options).isEnabled());
            // The statistics item stays enabled in view only, while the macros menu and the
            // session options are turned off.
            assertTrue(Viewer.item(menu.getToolsMenu(), viewer.m_controller.m_statsDialogAction).isEnabled());
        }
    }
}
