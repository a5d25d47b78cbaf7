/*
 * Runs the KVM viewer on top of the default controller. initialize builds an AVSP session with a
 * sharing request handler and all menu actions, then runs the base initialization. startApp then
 * adds a session listener for view-only changes, asks the VM-creation listener to prepare, and
 * tells the shared extension listeners that the frame exists. The same listener list receives
 * privilege changes and is polled before closing. Login failures end in a message and exit, except
 * a session in use, where a join dialog can log in again in shared mode. An appliance disconnect
 * shows its reason and exits, while a dropped connection shuts down virtual media and exits.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.app.AppResourceManager;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.ViewerObjectFactory;
import com.valtarex.app.kvm.actions.FileExitAction;
import com.valtarex.app.stats.StatsDialogAction;
import com.valtarex.app.users.UserListDialogAction;
import com.valtarex.kvm.AvctKVMListenerIntf;
import com.valtarex.kvm.avsp.AvspKvmSession;
import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.event.KvmSessionListenerAdapter;
import com.valtarex.nuova.kvm.sharing.JoinSessionDialog;
import com.valtarex.vm.VirtualMedia;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class NuovaViewerMainController extends DefaultViewerMainController
{
	/**
	 * Color-mode actions built in initialize; each gets a resource key, a flag that is true for
	 * the five colour entries and false for the four gray ones, and a number passed on as it
	 * stands.
	 */
	protected ColorModeAction m_color3Action;
	protected ColorModeAction m_color7Action;
	protected ColorModeAction m_color9Action;
	protected ColorModeAction m_color12Action;
	protected ColorModeAction m_color15Action;
	protected ColorModeAction m_gray4Action;
	protected ColorModeAction m_gray5Action;
	protected ColorModeAction m_gray6Action;
	protected ColorModeAction m_gray7Action;
	protected LaunchVMAction m_vmLaunchAction;
	protected SingleCursorAction m_singleCursorAction;
	protected StatsDialogAction m_statsDialogAction;
	protected UserListDialogAction m_userListDialogAction;
	protected FileExitAction m_fileExitAction;
	/**
	 * Holds the extension listeners passed to the constructor and is also given to LaunchVMAction;
	 * every notify method casts each element to AvctKVMListenerIntf, so an element of any other
	 * type throws ClassCastException.
	 */
	protected ArrayList listenerList;
	
		
	protected SoftkeyManager softKeyManager;
	protected NuovaAppProperties appProperties;
	/**
	 * In this class it is assigned only by the view-only handler in startApp, where its last value
	 * is the full-screen window's bar; getKVMMenuBar returns it, so it is null until that event.
	 */
	protected NuovaMainMenu menu;	
	
	/**
	 * Written by userDisconnectMessageReceived and read by connectionClosed; volatile makes a
	 * write from one thread visible to a reader on another.
	 */
	protected volatile boolean userDisconnectMessageReceived = false;
	protected String menuTextSessionOptions = "";
	protected String menuTextMacros = "";
	
	/**
	 * RefreshThread compares the video mode with this using equalsIgnoreCase, so only the text
	 * matters, not the instance.
	 */
	public static final String TEXT_MODE = new String("textmode");
	public static final String MODE = "mode";
	RefreshThread refreshThread;
	/**
	 * Holds a single listener, not a list: each addPrepareVMListener call replaces the previous
	 * one, and startApp calls prepareVM on whichever is set.
	 */
	private CreateVMListenerIntf createVMListener = null;
	
	/**
 * Constructs an instance of NuovaViewerMainController.
 */
	public NuovaViewerMainController(ArrayList listenerList)
	{
		this.listenerList = listenerList;
		// Set here, before initialize, to this class's listener, which reports focus changes to
		// the session and routes window closing through shutdown.
		m_mainWindowListener = new MyMainWindowListener();
	}

	public void addPrepareVMListener (CreateVMListenerIntf listener){
		createVMListener = listener;
	}
	/**
	 * Codes 0 to 6 each select a message key, so 4 selects
	 * SHUTDOWN_CHANNEL_PREEMPTED_BY_LOCAL_USER; any other code leaves reason null. The flag is set
	 * first so that a later connectionClosed leaves the exit to this method.
	 */
	public void userDisconnectMessageReceived(int reasonCode)
	{
		userDisconnectMessageReceived = true;
		String reason = null;
		final String mainMessage = getResource("SHUTDOWN_MESSAGE");
		if (reasonCode == 0)
		{
			reason = getResource("SHUTDOWN_ADMINISTRATOR_DISCONNECT");
		} else if (reasonCode == 2)
		{
			reason = getResource("SHUTDOWN_APPLIANCE_REBOOT_PENDING");
		} else if (reasonCode == 4)
		{
			reason = getResource("SHUTDOWN_CHANNEL_PREEMPTED_BY_LOCAL_USER");
		} else if (reasonCode == 3)
		{
			reason = getResource("SHUTDOWN_DSRIQ_UPGRADE_PENDING");
		} else if (reasonCode == 5)
		{
			reason = getResource("SHUTDOWN_LAST_ACTIVE_USER_HAS_DISCONNECTED");
		} else if (reasonCode == 6)
		{
			reason = getResource("SHUTDOWN_PRIMARY_USER_GONE_TO_EXCLUSIVE_MODE");
		} else if (reasonCode == 1)
		{
			reason = getResource("SHUTDOWN_SESSION_IDLE_TIMEOUT_EXCEEDED");
		}
		// Copied into a variable that is never reassigned so the anonymous Runnable can capture
		// it; reason itself is assigned in several branches and cannot be.
		String reasonText = reason;
		try
		{
			// invokeAndWait blocks until the dialog is dismissed, so exitApp runs only after the
			// message has been acknowledged; if it throws, the empty catch skips exitApp.
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					getMainFrame().toFront();
					JOptionPane.showMessageDialog(getMainFrame(),(mainMessage + " " + reasonText));
				}
			});
			exitApp( 0 );
		} catch (Exception e)
		{
		}
	}


	/**
	 * Initializes the controller.
	 * @param	factory				A ViewerObjectFactory.
	 * @param	manager				The AppResourceManager for loading and caching images
	 *								and string literals.
	 * @param	startupParams		The command-line parameters.
	 */
	public void initialize(
		ViewerObjectFactory factory,
		AppResourceManager manager,
		String[] startupParams)
	{
		// The session, its sharing handler and every action field exist before super.initialize
		// runs; the properties object and the user list action are built only after it.
		m_kvmSession = new AvspKvmSession(null);
		KVMSharingRequestHandler sharingRequestHandler = new KVMSharingRequestHandler(this);
		((AvspKvmSession)m_kvmSession).setSharingRequestHandler( sharingRequestHandler );
		m_singleCursorAction = new SingleCursorAction(this);
		m_statsDialogAction = new StatsDialogAction(this);
		m_vmLaunchAction = new LaunchVMAction(this, listenerList);
		m_fileExitAction = new FileExitAction(this);
		m_color3Action = new ColorModeAction(this, "MainMenu_View_Color3", true, 3);
		m_color7Action = new ColorModeAction(this, "MainMenu_View_Color7", true, 7);
		m_color9Action = new ColorModeAction(this, "MainMenu_View_Color9", true, 9);
		m_color12Action = new ColorModeAction(this, "MainMenu_View_Color12", true, 12);
		m_color15Action = new ColorModeAction(this, "MainMenu_View_Color15", true, 15);
		m_gray4Action = new ColorModeAction(this, "MainMenu_View_Gray4", false, 4);
		m_gray5Action = new ColorModeAction(this, "MainMenu_View_Gray5", false, 5);
		m_gray6Action = new ColorModeAction(this, "MainMenu_View_Gray6", false, 6);
		m_gray7Action = new ColorModeAction(this, "MainMenu_View_Gray7", false, 7);
		softKeyManager = new SoftkeyManager(this);
		
		
		super.initialize(factory, manager, startupParams);
		appProperties = new NuovaAppProperties(this);
		m_userListDialogAction = new UserListDialogAction(this);

		
	}

	public LaunchVMAction getVMLaunchAction()
	{
		return m_vmLaunchAction;
	}
	
	public void startApp() throws Exception
	{	
		// The base startup runs first; the view-only listener is added after it, then prepareVM is
		// requested and the frame-created notifications go out, in that order.
		super.startApp();
		// set sharing notifier
		m_kvmSession.addListener(new KvmSessionListenerAdapter()
		{
			
			// Every "View Only" change is passed on to the listeners. A true value also shows a
			// message, appends the view-only suffix to the main frame title each time it arrives,
			// and disables the Macros menu and the Session Options item in both windows.
			public void propertyChange(PropertyChangeEvent event)
			{
				if (event.getPropertyName().equals("View Only"))
				{
					boolean viewOnly = ((Boolean) event.getNewValue()).booleanValue();
					notifyPrivListeners(viewOnly);
				}
				//Also disable macros, options, for viewonly 
				if (event.getPropertyName().equals("View Only")
					&& ((Boolean) event.getNewValue()).booleanValue() == true)
				{
					String title = getResource("Session_Sharing_ViewOnly");
					showMessage(title);
					
					title = getMainFrame().getTitle();
					String viewOnlytitle =	getResource("MainFrame_Title_ViewOnly");	
					getMainFrame().setTitle(title + viewOnlytitle);											

					// Both casts need the NuovaMainMenu bars made by NuovaViewerObjectFactory; any
					// other JMenuBar type throws ClassCastException here.
					menu = (NuovaMainMenu) m_mainWindow.getJMenuBar();
					menu.getMacrosMenu().setEnabled(false);

					menu = (NuovaMainMenu) m_fullScreenWindow.getJMenuBar();
					menu.getMacrosMenu().setEnabled(false);

					// The Tools menus of both windows are scanned. Items are matched
					// case-insensitively on their text.
					JMenu[] toolsMenus = { ((NuovaMainMenu) m_mainWindow.getJMenuBar()).getToolsMenu(),
						menu.getToolsMenu() };
					for (int m = 0; m < toolsMenus.length; m++)
					{
					JMenuItem subMenuItem = null;
					Component[] c = toolsMenus[m].getMenuComponents();
					for (int i = 0; i < c.length; i++)
					{
						subMenuItem = (JMenuItem) c[i];
						if ((subMenuItem.getText().equalsIgnoreCase(menuTextSessionOptions))
							|| (subMenuItem.getText().equalsIgnoreCase(menuTextMacros)))
						{
							subMenuItem.setEnabled(false);
						}
					}
					}

				}
			}
		});
		
		// Without a registered listener only a console line is printed and startup continues.
		if (createVMListener != null)
			createVMListener.prepareVM();
		else
			System.out.println("null createVMListener");
		notifyFrameCreationListeners();
		
	}
	
	/**
	 * Called at the end of startApp; each listener's frameCreated runs in list order on the
	 * calling thread.
	 */
	public void notifyFrameCreationListeners ()
	{
		for(int i=0; i < listenerList.size(); i++){
			AvctKVMListenerIntf listener = (AvctKVMListenerIntf) listenerList.get(i);
			listener.frameCreated();
		}
	}

	/**
	 * Receives the new view-only value from the session listener, so true means view-only, and
	 * passes it unchanged to every listener in list order.
	 */
	public void notifyPrivListeners (boolean privChanged)
	{
		for(int i=0; i < listenerList.size(); i++){
			AvctKVMListenerIntf listener = (AvctKVMListenerIntf) listenerList.get(i);
			listener.privChanged(privChanged);
		}
	}
	
	/**
	 * Asks the listeners in order whether the KVM window may close and stops at the first refusal;
	 * answers of true, false, true give false, and the third listener is never asked. An empty
	 * list gives true.
	 */
	public boolean notifyFrameClosingLsiteners()
	{
		boolean canClose = true;
		
		if (listenerList.size() < 1)
			return true;
		
		for(int i=0; i < listenerList.size(); i++){
			AvctKVMListenerIntf listener = (AvctKVMListenerIntf) listenerList.get(i);
			canClose = canClose && listener.canKVMWindowClose();
			if (canClose == false )
				break;
		}
		return canClose;

		
	}

	/**
	 * Acts on the session's LOGIN_REASON, compared ignoring case: BAD_LOGIN and ACCESS_DENIED show
	 * the login-failed message and end the process, IN_USE offers the join dialog, and a null or
	 * any other reason returns without action.
	 */
	public void loginFailedCallback()
	{
		String msg = null;
		String reason = m_kvmSession.getStringProperty(
			"LOGIN_REASON");
		if (reason != null)
		{
			if (reason.equalsIgnoreCase("BAD_LOGIN"))
			{
				msg = AppResourceManager.getString(
					"ConnectionDialog_LoginFailed");
				showMessage(msg);
				System.exit(0);
			} else
			{
				if (reason.equalsIgnoreCase("IN_USE")){
					JoinSessionDialog sessionDialog = new JoinSessionDialog(this, m_mainWindow);
					int ret = sessionDialog.showDialog();
					// A return of 0 sets SHARED_SESSION and logs in again through restartSession;
					// any other value ends the process.
					if (ret == 0) {
						setProperty(
								"SHARED_SESSION",
								Boolean.TRUE);					
						try {
							restartSession();
						} catch (Exception e) {
							// A failed relogin prints its stack trace, shows the login-failed
							// message and ends the process.
							e.printStackTrace();
							msg = AppResourceManager.getString(
							"ConnectionDialog_LoginFailed");
							showMessage(msg);
							System.exit(0);
						}
					}
					else{
						System.exit(0);
					}
				}
				else if (reason.equalsIgnoreCase("ACCESS_DENIED"))
				{
					msg = AppResourceManager.getString(
						"ConnectionDialog_LoginFailed");
					showMessage(msg);
					System.exit(0);
				}
				
			}
		} 
	}

	/**
	 * Logs in again with the connection properties kept on the controller; missing ports, protocol
	 * version, channel and port fall back to the defaults written in the calls, and missing flags
	 * to false. The control port goes to the primary slot and the video port to the secondary one,
	 * and the login passes port, channel and true.
	 */
	public void restartSession() throws Exception{
		AvspKvmSession avspSession = (AvspKvmSession) getKVMSession();
		String userName = getStringProperty("USERNAME");
		String password = getStringProperty("PASSWORD");
		String server = getStringProperty("HOST");
	
		Integer serverVideoPort = getIntegerProperty("VPORT", new Integer(2068));
		Integer serverControlPort = getIntegerProperty("KMPORT", new Integer(8192));
		Boolean useAPCP = getBooleanProperty("USE_APCP", Boolean.FALSE);
		Integer avspVersion = getIntegerProperty("AVSP_VERSION", new Integer(1));
		Boolean useSSLV3 = getBooleanProperty("SSLV3", Boolean.FALSE);
		
		String serverKey = getStringProperty("SERVER_KEY");
		int channel = getIntegerProperty("CHANNEL", new Integer(0)).intValue();
		int port = getIntegerProperty("PORT", new Integer(1)).intValue();
		
		avspSession.setCredentials(userName,password);
	
		avspSession.setPrimaryPort(serverControlPort);
		avspSession.setSecondaryPort(serverVideoPort);
		avspSession.setProtocolVersion(avspVersion);
		avspSession.setAPCPEnabled(useAPCP);
		avspSession.setUseSSLV3(useSSLV3);

		getLog().println(
			" Re-connecting to " + server
				+ ", TCP Ports Control: "
				+ serverControlPort
				+ ", Video: "
				+ serverVideoPort);
		
		avspSession.loginToPort( port, channel, true );
	}

	


	

	
	
	/**
	 * Called when an application action is about to be
	 * performed that has not been explicitly defined
	 * by the ViewerController, FullScreenViewController or
	 * MainWindowController.
	 */
	public void performAppSpecificActions()
	{
		// DO_NOTHING_ON_CLOSE leaves closing to the window listeners, whose call to shutdown can
		// refuse; a hiding or disposing default would close the frame even when shutdown returns
		// false.
		m_mainWindow.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		m_fullScreenWindow.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Shutdown the application.
	 * Tell to disconnect, release resources, etc...
	 */
	public boolean shutdown()
	{
		// Returns false, leaving the session open, when the user declines to also close a visible
		// virtual media frame or when a listener refuses. Otherwise the refresh thread is stopped,
		// the listeners are asked, properties are saved and the base shutdown's result is
		// returned.
		VirtualMedia vm = VirtualMedia.getExistingInstance();
		if (vm != null && vm.isFrameVisible())
		{
				String title = getResource("Dialog_Message");
				String message = getResource("IDFF_CLOSING_SESSION_WILL_CLOSE_LOCKED_VM_SESSION");
				int res = JOptionPane.showConfirmDialog(getMainFrame(), message, title, JOptionPane.YES_NO_OPTION);
				if (res != JOptionPane.YES_OPTION)
					return false;
		}
		if (refreshThread != null) 
		{
			refreshThread.stopThread();
			refreshThread = null;
		}
		if(notifyFrameClosingLsiteners() == false) // Check with all Frame Extensions
			return false;

		appProperties.save();
		return super.shutdown();
	}


	public JMenuBar getKVMMenuBar()
	{
		return menu;
	}
	
	public SoftkeyManager getSoftKeyManager()
	{
		return softKeyManager;
	}

	/**
	* A KVM session has been terminated.
	* @param	session			The terminated kvm session.
	*/
	public void connectionClosed(KvmSession session)
	{
		// After the appliance's disconnect message, userDisconnectMessageReceived shows the
		// reason and exits; the dropped-connection message would hide it.
		if (userDisconnectMessageReceived)
			return;
		// Any existing virtual media instance is shut down before the base handling, and the
		// process then exits with status 0 whatever that handling did.
		if (VirtualMedia.getExistingInstance() != null)
			VirtualMedia.getExistingInstance().shutdown();
		super.connectionClosed(session);
		System.exit(0);
	}
	
	/**
	 * Returns false in every case, so this viewer never reports a duplicate instance.
	 */
	public boolean checkForDuplicateApp()
	{
		return false;
	}

	/**
	 * Start refresh thread.
	 */
	private void startRefreshThread(){
		
		refreshThread = new RefreshThread();
		refreshThread.start();
	}
		
	/**
	 * Thread that periodically requests a screen refresh while in text mode.
	 */	
	class RefreshThread  extends Thread {
		/**
		 * Checked once per loop; stopThread clears it, and the thread sees the change only after
		 * its current sleep of up to REFRESH_INTERVAL milliseconds.
		 */
		public boolean runRefresh = true;
		private static final int REFRESH_INTERVAL = 5000;
		RefreshThread(){
			setName("Refresh");
			// As a daemon thread it does not keep the JVM running at exit.
			setDaemon(true);
			setPriority(Thread.NORM_PRIORITY);
		}
		
		public void run() {
			
			while (runRefresh) {
				try {
					// The mode is read on each pass with an empty default, and only a value equal
					// to TEXT_MODE, ignoring case, triggers requestScreenRefresh.
					String mode = (String) m_kvmSession.getVideoModel().getProperty(MODE,"");

					System.out.println(MODE + " = " + mode);
					// Errors from the refresh request are printed and the loop continues; the
					// outer catch, which also receives an interrupt during sleep, ends the thread.
					try{
							if (mode != null)
							{
								if (mode.equalsIgnoreCase(TEXT_MODE)) 
								{
									m_kvmSession.requestScreenRefresh();
								} else
									 System.out.println("no text mode");
							}
								 		
					}catch(Exception ee){
					 		ee.printStackTrace();
					}
					
					sleep(REFRESH_INTERVAL); 
				}catch(Throwable t){
					
					break;
				}
			
			}
		}
		
		public void stopThread() {
			runRefresh = false;
		
		}
	
	}
	


	
	class MyMainWindowListener extends WindowAdapter
	{
		/**
		 * Tells the session when the viewer windows gain and lose the input focus.
		 */
		public void windowActivated(WindowEvent e)
		{
			((AvspKvmSession) getKVMSession()).setHasInputFocus(true);
		}

		public void windowDeactivated(WindowEvent e)
		{
			((AvspKvmSession) getKVMSession()).setHasInputFocus(false);
		}

		/**
		 * Override to perform window specific shutdown.
		 */
		public void windowClosing(WindowEvent e)
		{
			// canExit starts true, so if shutdown throws, the finally block still exits; only a
			// false return from shutdown keeps the application open.
			boolean canExit = true;
			try
			{
				canExit = shutdown();
			} catch (Exception ex)
			{
				ex.printStackTrace();
			} finally
			{
				if (canExit)
				{
					exitApp(0);
				}
			}
		}
	}
	
}
