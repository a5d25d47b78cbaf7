package com.valtarex.app.kvm;

import com.valtarex.app.AppResourceManager;
import com.valtarex.app.DialogController;
import com.valtarex.app.MainController;
import com.valtarex.app.kvm.macros.KeyboardMacroManager;
import com.valtarex.app.util.DupAppCallbackInterface;
import com.valtarex.app.util.DupAppCheck;
import com.valtarex.kvm.avsp.AvspKvmSession;
import com.valtarex.kvm.base.DefaultVideoPanel;
import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.ScreenUpdateThread;
import com.valtarex.kvm.base.SwingMouseSupport;
import com.valtarex.kvm.base.VideoPanel;
import com.valtarex.kvm.base.ui.ViewerMainController;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Creates and manages the main components of the client-gui. Note: All swing windows (JFrame) are created and shown from the swing thread.
 */
public class DefaultViewerMainController extends MainController implements ViewerMainController
{
    /**
     * PROP_AUTO_EOF - this application property is used to indicate if the end of video frames should be automatically detected.
     */
    public static final String PROP_AUTO_EOF = "autoEof";

    /**
     * PROP_BLOCKING_PAINTING - this application property is used for synchronous painting.
     */
    public static final String PROP_BLOCKING_PAINTING = "blockingPaint";

    /**
     * The windowed frame, created on the Swing thread by InitializeRunnable; it is hidden whenever
     * the full-screen frame is shown.
     */
    protected JFrame m_mainWindow;

    /**
     * The full-screen frame; getMainFrame returns it in preference to m_mainWindow while it is
     * visible.
     */
    protected JFrame m_fullScreenWindow;

    protected VideoPanel m_videoPanel;

    protected VideoPanel m_fullScreenVideoPanel;

    protected SwingMouseSupport m_mouseListener;

    protected SwingMouseSupport m_fullScreenMouseListener;

    protected Preferences m_userPreferences;

    protected KvmSession m_kvmSession;

    protected ScreenUpdateThread m_screenUpdater;

    protected KeyboardMacroManager m_macroManager;

    protected ViewerKvmSessionListener m_kvmSessionListener;

    protected DialogController m_optionsDialogController;

    protected AppProperties m_appProperties;

    protected AppActions m_appActions;

    protected AVSPPropertyListener m_avspPropertyListener;

    /**
     * A single listener instance is added to both frames, so closing either frame runs shutdown
     * and exits.
     */
    protected WindowListener m_mainWindowListener = new MainWindowListener();

    protected DupAppCallbackInterface m_duplicateAppCallback = new DupAppCheckCallback();

    protected ViewerPropertyChangeListener m_propertyChangedListener = new ViewerPropertyChangeListener(this);

    protected ViewerObjectFactory m_factory;

    /**
     * When true, connectionClosed prints timing statistics and exits instead of showing the
     * dropped-connection message.
     */
    protected boolean m_closeOnEndOfFile = false;

    protected long m_startTime;

    protected String m_appName;

    /**
     * Written by the EnableFullScreenRunnable constructor on the caller's thread, before the
     * runnable itself runs.
     */
    boolean m_enableFullScreen;

    protected DialogController m_securityDialogController;
    
    /**
     * Set by shutdown before the connection is closed, so the resulting connectionClosed call
     * shows no dropped-connection message.
     */
    protected boolean m_inShutdown = false;

    public DefaultViewerMainController()
    {
        super("ViewerMainController");
        m_appName = "kvmclient";
    }

    public DefaultViewerMainController(String appName)
    {
        super("ViewerMainController");

        m_appName = appName;
    }

    /**
     * Must run before startApp, which uses the factory, the app properties and the app actions
     * created here.
     */
    public void initialize(ViewerObjectFactory factory, AppResourceManager resourceMgr, String[] args)
    {
        m_factory = factory;
        m_appResourceManager = resourceMgr;

        // parse command line
        m_factory.newCommandLineParser().parse(args, this);
        if (getLog() != null)
        {
            // Logging is on for any DEBUG value except "off" or "0", compared case-insensitively;
            // for example "ON" or "1" enables it.
            String val = getStringProperty("DEBUG", "off");
            boolean logOn = !val.equalsIgnoreCase("off") && !val.equalsIgnoreCase("0");
            getLog().setIsEnabled(logOn);
            getLog().setEchoToConsole(logOn);
            if (logOn)
            {
                // this is a developer feature, so the text does not need to be
                // localized.
                getLog().println("  Command line arguments:");

                for (int i = 0; i < args.length; i++)
                {
                    // the values of the password and the server key are not logged
                    String key = args[i].split("=", 2)[0];
                    getLog().println(" " + ((key.equalsIgnoreCase("passwd") || key.equalsIgnoreCase("serverkey"))
                        ? key + "=****" : args[i]));
                }
            }
        }

        m_macroManager = new KeyboardMacroManager(this);
        m_appProperties = new AppProperties(this);
        m_appActions = m_factory.createAppActions(this);

        addPropertyChangeListener(m_propertyChangedListener);
    }

    /**
     * Order matters. The panels must exist before initialize() builds mouse support around them.
     * The duplicate check runs before the session listener and progress dialog are attached.
     * Keyboard and virtual mouse are wired only after startSession. Exceptions are printed and the
     * session is shut down, not rethrown.
     */
    public void startApp() throws Exception
    {
        try
        {
            // Only the integer value 1 turns on end-of-frame detection. This dereferences
            // m_kvmSession, so the session must already be set.
            if (getIntegerProperty(PROP_AUTO_EOF, new Integer(0)).intValue() == 1)
            {
                m_kvmSession.getVideoModel().setAutoDetectEndOfFrame(true);
            }

            m_videoPanel = m_factory.getDefaultVideoPanel("windowedVideoPanel");
            m_fullScreenVideoPanel = m_factory.getDefaultVideoPanel("fullScreenVideoPanel");
            Boolean blockingPaint = getBooleanProperty(PROP_BLOCKING_PAINTING, Boolean.FALSE);
            m_videoPanel.setSyncPaiting(blockingPaint);
            m_fullScreenVideoPanel.setSyncPaiting(blockingPaint);

            // Creates the windows and mouse support. It reads m_videoPanel and
            // m_fullScreenVideoPanel, so both must be assigned above.
            initialize();

            m_optionsDialogController = m_factory.createOptionsDialog(this);
            m_securityDialogController = m_factory.createSecurityDialog(this);

            final ProgressDialogController dialog = new ProgressDialogController(this);
            
            // check if an instance of the application is already running
            if (this.checkForDuplicateApp())
            {   
                // exitApp ends the JVM, so nothing below runs when a duplicate was found.
                getLog().println(" Exiting, an existing app was found.");
                exitApp(0);
            }

            // Attached before showDialog so the listener can drive the progress dialog as the
            // connection state changes.
            m_kvmSessionListener = new ViewerKvmSessionListener(this);
            m_kvmSession.addListener(m_kvmSessionListener);
            m_kvmSessionListener.setProgressDialog(dialog);

            // at this point, the client is safe from
            // another instance of the application. this dialog
            // shows the state of the connection
            dialog.showDialog();

            m_videoPanel.set(m_kvmSession);
            m_fullScreenVideoPanel.set(m_kvmSession);
            m_appProperties.kvmSessionSet();

            // Start of the session duration that connectionClosed reports.
            m_startTime = System.currentTimeMillis();

            startSession();

            // The passthrough calls below read this keyboard support back, so it must be set
            // first.
            m_kvmSession.setKeyboardSupport(m_factory.getKeyboardSupport(null));
            m_mouseListener.setVirtualMouse(m_kvmSession.getVirtualMouse());
            m_fullScreenMouseListener.setVirtualMouse(m_kvmSession.getVirtualMouse());

            // call the first time to setup the values
            setProperty("FULLSCREEN", Boolean.FALSE);

            // by default pass through is false
            Boolean value = getBooleanProperty("PASSTHROUGH", Boolean.FALSE);
            // The full-screen panel always uses passthrough; the windowed panel follows
            // PASSTHROUGH, which defaults to false.
            m_kvmSession.getKeyboardSupport().setPassthroughEnabled(m_fullScreenVideoPanel, true);
            m_kvmSession.getKeyboardSupport().setPassthroughEnabled(m_videoPanel, value);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (m_kvmSession != null)
            {
                m_kvmSession.shutdown();
            }
        }
    }
    
    public void showMainWindow()
    {
        // FULLSCREEN defaults to false, and startApp resets it to false.
        setFullScreen(getBooleanProperty("FULLSCREEN", Boolean.FALSE));
    }

    /**
     * Detects if there is another instance of this application running-- if there is, change to the already running application
     * @return True if there is a duplicate app; false otherwise
     */
    public boolean checkForDuplicateApp()
    {
        // Token parts are app name, host, control port, video port and OS user, with spaces turned
        // into underscores. Example: "kvmclient", host "srv1", ports 8192 and 2068, user "op" give
        // "kvmclientsrv1_8192_2068_op". The host follows the app name with no separator.
        try
        {
            /* duplicate app check */
            String host = getStringProperty("HOST");
            // get video port, kmPort and username
            Integer vport = getIntegerProperty("VPORT", new Integer(2068));
            Integer kmPort = getIntegerProperty("KMPORT", new Integer(8192));
            String username = System.getProperty("user.name");

            // -----------------------------
            // The following code checks to
            // see if the viewer is already
            // open
            // -----------------------------
            String token = (m_appName + host + "_" + kmPort + "_" + vport + "_" + username).replace(' ', '_');

            DupAppCheck checker = new DupAppCheck();
            // m_duplicateAppCallback brings this instance's frame to the front when it is
            // notified.
            return checker.checkForDuplicateApp(token, m_duplicateAppCallback);
        }
        catch (IOException io)
        {
            // we'd better just carry on instead of failing catastrophically
            io.printStackTrace();
        }

        // An IOException counts as "no duplicate", so startup continues.
        return false;
    }

    public void startSession() throws Exception
    {

        // The cast requires the session to be an AvspKvmSession; otherwise a ClassCastException
        // propagates to startApp.
        AvspKvmSession session = (AvspKvmSession) getKVMSession();
        m_avspPropertyListener = new AVSPPropertyListener(this);
        session.addListener(m_avspPropertyListener);

        String username = getStringProperty("USERNAME");
        String password = getStringProperty("PASSWORD");
        // grab the serverName
        String serverName = getStringProperty("HOST");
        // get vport, kmPort, and token
        Integer vport = getIntegerProperty("VPORT", new Integer(2068));
        Integer kmPort = getIntegerProperty("KMPORT", new Integer(8192));
        Boolean useAPCP = getBooleanProperty("USE_APCP", Boolean.FALSE);
        Integer protocolVersion = getIntegerProperty("AVSP_VERSION", new Integer(1));
        Boolean tunnelSSLv3 = getBooleanProperty("SSLV3", Boolean.FALSE);
        getStringProperty("SERVER_KEY");
        String rip = getStringProperty("RIP");
        Integer channel = getIntegerProperty("CHANNEL", new Integer(0));
        Integer port = getIntegerProperty("PORT", new Integer(1));
        Boolean shareSession = getBooleanProperty("SHARED_SESSION", Boolean.FALSE);

        session.setCredentials(username, password);
        // The control port (KMPORT, default 8192) is the primary port; the video port (VPORT,
        // default 2068) is the secondary.
        session.setPrimaryPort(kmPort);
        session.setSecondaryPort(vport);

        session.setProtocolVersion(protocolVersion.intValue());
        session.setAPCPEnabled(useAPCP);

        session.setUseSSLV3(tunnelSSLv3.booleanValue());

        Log.println(" Connecting to " + serverName + ", TCP Ports Control: " + kmPort + ", Video: " + vport);

        // Check if the application is in RIP mode, if it is, send different
        // information depending on the tokens provides in the command line
        if (rip != null)
        {
            // RIP mode is used whenever the RIP property is present. Otherwise PORT (default 1)
            // and CHANNEL (default 0) select the target.
            session.connectToRip(serverName, rip, channel, useAPCP, shareSession);
        }
        else
        {
            session.connectToPort(serverName, port.intValue(), channel.intValue(), useAPCP.booleanValue(), shareSession.booleanValue());
        }
    }

    /**
     * Runs InitializeRunnable synchronously. It runs directly on the event dispatch thread,
     * because invokeAndWait throws an Error when called from that thread.
     */
    void initialize() throws Exception
    {
        InitializeRunnable init = new InitializeRunnable();

        if (SwingUtilities.isEventDispatchThread())
        {
            init.run();
        }
        else
        {
            // swing objects are created on the swing thread; invokeAndWait
            // makes sure they exist before initialization continues.
            SwingUtilities.invokeAndWait(init);
        }
    }

    public void performAppSpecificActions()
    {
        // for any application specific actions
        // "kvm" does not require anything here.
    }

    public AppActions getAppActions()
    {
        return m_appActions;
    }

    // access to mouse listeners

    public SwingMouseSupport getNormalViewMouseSupport()
    {
        return m_mouseListener;
    }

    public SwingMouseSupport getFullScreenViewMouseSupport()
    {
        return m_fullScreenMouseListener;
    }

    public DialogController getOptionsDialogController()
    {
        return m_optionsDialogController;
    }

    public KvmSession getKVMSession()
    {
        return m_kvmSession;
    }

    public VideoPanel getNormalVideoPanel()
    {
        return m_videoPanel;
    }

    public VideoPanel getFullScreenVideoPanel()
    {
        return m_fullScreenVideoPanel;
    }

    public boolean isFullScreenMode()
    {
        return m_enableFullScreen;
    }

    public KeyboardMacroManager getMacroManager()
    {
        return m_macroManager;
    }

    public JFrame getMainWindow()
    {
        return m_mainWindow;
    }

    /**
     * Returns null before the windows have been created by initialize.
     */
    public JFrame getMainFrame()
    {
        // depending on what is visible, the parent frame is returned.
        JFrame frame = null;
        if ((m_fullScreenWindow != null) && (m_fullScreenWindow.isVisible()))
        {
            frame = m_fullScreenWindow;
        }
        else if (m_mainWindow != null)
        {
            frame = m_mainWindow;
        }
        return frame;
    }

    public void toggleFullScreen()
    {
        // Toggles from the stored FULLSCREEN property, not from m_enableFullScreen.
        Boolean isFullScreen = getBooleanProperty("FULLSCREEN", Boolean.FALSE);
        setFullScreen(!isFullScreen.booleanValue());
    }

    /**
     * From a non-Swing thread the switch is queued with invokeLater, so it may not have happened
     * yet when this returns.
     */
    public void setFullScreen(boolean enable)
    {
        Runnable r = new EnableFullScreenRunnable(enable);
        // If we are on the event dispatch thread then run.
        // otherwise reschedule.

        if (!SwingUtilities.isEventDispatchThread())
            SwingUtilities.invokeLater(r);
        else
            r.run();
    }

    public void videoSizeChanged(int width, int height)
    {
        // In full-screen mode, re-entering full screen re-sizes the window and re-checks the fit
        // against the screen; in windowed mode nothing happens.
        if (m_fullScreenWindow.isVisible())
        {
            setFullScreen(true);
        }
    }

    public void loginFailedCallback()
    {
        String msg = getAppResourceManager().getString("ConnectionDialog_LoginFailed");
        showMessage(msg);
        
        // The message dialog is modal, so the exit happens only after the user dismisses it.
        exitApp(0);
    }

    /**
     * The appliance closed the session for the given reason; viewers that tell the user why
     * override this.
     */
    public void userDisconnectMessageReceived(int reason)
    {
    }

    public void connectionClosed(final KvmSession session)
    {
        if (m_closeOnEndOfFile)
        {
            getLog().println(" End of file reached, waiting for decoder to consume the input queue.");
            System.out.flush();
            // The decoder is drained before the duration is measured, so the statistics cover all
            // received input.
            session.getVideoDecoderSession().waitForDecoderInputConsumed(0);
            long mseconds = System.currentTimeMillis() - m_startTime;
            // Example: 12500 ms gives 12.5 s, and 250 frames then give 20.0 frames per second.
            // Because this is double division, a zero duration yields Infinity or NaN rather than
            // an exception.
            double seconds = (mseconds / 1000.0);

            getLog().println(" Session ran for : " + seconds + "seconds.");
            VideoPanel videoPanel = getNormalVideoPanel();
            if (videoPanel instanceof DefaultVideoPanel)
            {
                DefaultVideoPanel defaultPanel = (DefaultVideoPanel) videoPanel;

                getLog().println(" Video Panel Stats");
                getLog().println("      Calls to screen update:" + defaultPanel.m_updateCount);
                getLog().println("    Calls to update Runnable:" + defaultPanel.m_updateRunnableCount);
                getLog().println("              Calls to paint:" + defaultPanel.m_paintCount);
                getLog().println("              Frames Decoded:" + defaultPanel.m_frameCount);
                // Frames that were decoded but never painted; for example, 300 decoded and 240
                // painted gives 60.
                getLog().println("                Extra frames:" + (defaultPanel.m_frameCount - defaultPanel.m_paintCount));
                getLog().println("   Frames per second:" + (defaultPanel.m_frameCount / seconds));
                getLog().println("   Paints per second:" + (defaultPanel.m_paintCount / seconds));
            }
            exitApp(0);
        }
        else
        {
            if (!m_inShutdown)
            {
                // display a message that the session has dropped unless the session
                // was closed by the user or the login failed
    
                String state = session.getStringProperty("SESSION_STATE");
                String loginFailed = "CONNECTION_LOGIN_FAILED";
                if (!loginFailed.equals(state))
                {
                    // connection was not closed by the viewer
                    String msg = AppResourceManager.getString("MainWindow_ConnectionDropped");
                    String title = AppResourceManager.getString("Dialog_Message");
                    JFrame frame = getMainFrame();
                    frame.toFront();
                    JOptionPane.showMessageDialog(frame, msg, title, JOptionPane.ERROR_MESSAGE);
    
                    //cleanup the client
                    m_mainWindow.setVisible(false);
                    m_fullScreenWindow.setVisible(false);
                }
            }
        }

    }

    // close all session connections, notify listeners, exit app.
    public boolean shutdown()
    {     
        // result stays true on every path, so windowClosing always exits.
        boolean result = true;
        if (m_kvmSession != null)
        {
            try
            {
                String state = m_kvmSession.getStringProperty("SESSION_STATE");
                // Settings are saved only if the session reached RUNNING (case-insensitive); a
                // null state skips the save.
                if (state != null && state.equalsIgnoreCase("RUNNING"))
                {
                    m_appProperties.save();
                }
                else
                {
                    getLog().println(" Stopping connection process...");
                }
    
                // Hide the windows and release the video panels.
                m_inShutdown = true;
                m_mainWindow.setVisible(false);
                m_fullScreenWindow.setVisible(false);
                m_videoPanel.shutdown();
                m_fullScreenVideoPanel.shutdown();
    
                getKVMSession().closeConnection();
                getKVMSession().shutdown();
    
                m_videoPanel.shutdown();
                m_fullScreenVideoPanel.shutdown();
                m_fullScreenWindow.dispose();
                m_mainWindow.dispose();

                // With the session cleared, a second call to shutdown does nothing and returns
                // true.
                m_kvmSession = null;
                m_appActions = null;
                m_optionsDialogController = null;
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                result = true;         
            }
        }

        return result; // true = exit now
    }
    
    public void showMessage(String msg)
    {
        String dlgtitle = AppResourceManager.getString("Dialog_Message");
        JOptionPane.showMessageDialog(getMainFrame(), msg, dlgtitle, JOptionPane.INFORMATION_MESSAGE);
    }
    
    public void showErrorMessage(String msg)
    {
        String dlgtitle = AppResourceManager.getString("Dialog_Error");
        JOptionPane.showMessageDialog(getMainFrame(), msg, dlgtitle, JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * System.exit terminates the JVM and does not return normally.
     */
    public void exitApp(int errorCode)
    {
        System.exit(errorCode);
    }

    class DupAppCheckCallback implements DupAppCallbackInterface
    {
        public void duplicateAppLaunched()
        {
            // bring the running instance to the front
            getLog().println(" Bringing window to foreground because a duplicate app launch attempt.");
            getMainFrame().toFront();
        }
    }

    class EnableFullScreenRunnable implements Runnable
    {
        // The mode this runnable applies; a later request may change m_enableFullScreen before it
        // runs.
        boolean m_enable;

        EnableFullScreenRunnable(boolean enable)
        {
            // The field is set at construction, so isFullScreenMode reflects the request before
            // run executes.
            m_enableFullScreen = enable;
            m_enable = enable;
        }

        public void run()
        {
            // set full screen, if it is possible.
            // if possible,
            // * hide the existing main window
            // * toggle the value
            // * show the new main window
            if (m_enable)
            {
                Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
                getLog().println(" Full screen size set to: " + screen.width + "x" + screen.height);

                // Check the screen size
                Dimension window = m_fullScreenWindow.getPreferredSize();
                // The video size is used only in the too-small message.
                Dimension video = m_fullScreenVideoPanel.getComponent().getPreferredSize();
                // If the window fits within screen allow switching to full screen
                if (window.width <= screen.width)
                {
                    // HIDE MAIN WINDOW
                    m_mainWindow.setVisible(false);
                    m_fullScreenVideoPanel.getComponent().invalidate();
                    // Only the width is compared against the screen; a window taller than the
                    // screen still goes full screen at screen size.
                    m_fullScreenWindow.setSize(screen);
                    m_fullScreenWindow.validate();

                    // SHOW THE FULL SCREEN
                    m_fullScreenWindow.setVisible(true);
                    // Set it here so next time we know what to change

                    setProperty("FULLSCREEN", Boolean.TRUE);
                }
                else
                {
                    getLog().println("Cannot enter full screen: client(" + screen.width + "," + screen.height + "), (" + window.width + ","
                        + window.height + ").");
                    // Falls back to windowed mode and records FULLSCREEN as false before reporting
                    // the sizes.
                    m_mainWindow.pack(); // Shrink window size
                    m_fullScreenWindow.setVisible(false);
                    m_mainWindow.setVisible(true);
                    setProperty("FULLSCREEN", Boolean.FALSE);
                    // The message parameters are video width, video height, screen width and
                    // screen height, in that order.
                    Integer[] params = { new Integer(video.width), new Integer(video.height), new Integer(screen.width), new Integer(screen.height) };
                    String msg = AppResourceManager.getString("IDFF_FULLSCREEN_TOO_SMALL", params);
                    showMessage(msg);
                }
            }
            else
            {
                getLog().println(" Switch to normal window mode.");
                // HIDE FULLSCREEN WINDOW

                m_fullScreenWindow.setVisible(false);

                // SHOW MAIN WINDOW
                m_mainWindow.setVisible(true);
                // Packing after showing shrinks the window back to its preferred size.
                m_mainWindow.pack(); // Shrink window size
                setProperty("FULLSCREEN", Boolean.FALSE);
            }
        }
    }

    // class to handle initialization from the swing thread
    class InitializeRunnable implements Runnable
    {
        // initialize on the swing thread
        public void run()
        {

            m_mainWindow = m_factory.createMainWindow(DefaultViewerMainController.this);
            m_fullScreenWindow = m_factory.createFullScreenWindow(DefaultViewerMainController.this);

            // size the main window
            m_mainWindow.pack();

            m_mainWindow.addWindowListener(m_mainWindowListener);
            m_fullScreenWindow.addWindowListener(m_mainWindowListener);

            // Inside this inner class, getClass() is the runnable's own class, so the node is
            // always this package's, even for subclasses.
            m_userPreferences = Preferences.userNodeForPackage(getClass());

            m_mouseListener = m_factory.createMouseSupport(DefaultViewerMainController.this, getNormalVideoPanel().getComponent());
            m_fullScreenMouseListener = m_factory.createMouseSupport(DefaultViewerMainController.this, getFullScreenVideoPanel()
                .getComponent());
            m_mouseListener.register(m_videoPanel, true);
            m_fullScreenMouseListener.register(m_fullScreenVideoPanel, true);
            m_videoPanel.setPaintEachFrame(true);
            performAppSpecificActions();
            // Packed again because mouse support and the app-specific actions may have changed the
            // components.
            m_mainWindow.pack();
        }
    }

    /**
     * shuts the viewer down and exits when a viewer window is closed
     */
    class MainWindowListener extends WindowAdapter
    {
        public void windowClosing(WindowEvent e)
        {
            boolean result = true;
            try
            {
                result = shutdown();
            }
            catch (Exception ex)
            {
                // A failing shutdown is only printed; result starts true, so the application still
                // exits.
                ex.printStackTrace();
            }
            finally
            {
                if (result)
                {
                    exitApp(0);
                }
            }
        }
    }
}
