/*
 * Entry point that builds the KVM viewer and puts a Virtual Media tab beside it. runApp picks a
 * resource bundle from an lfile=path argument, else from the ResourceFile system property, else
 * the default bundle. It then creates the controller, registers this frame for the prepareVM
 * callback and starts it. prepareVM moves the main window's content into the first tab of a
 * JTabbedPane and adds an empty panel as the second tab. Selecting that tab starts VirtualMedia on
 * a worker thread while a timer polls every 500 ms until its panel exists, then embeds it. Hiding
 * the panel returns to the first tab and resets the state.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.app.AppResourceManager;
import com.valtarex.app.Controller;
import com.valtarex.app.kvm.components.MainWindow;
import com.valtarex.kvm.AvctKVMListenerIntf;
import com.valtarex.kvm.base.ui.ViewerMainController;
import com.valtarex.kvm.base.util.DefaultLogAgent;
import com.valtarex.kvm.base.util.LogAgentInterface;
import com.valtarex.vm.VirtualMedia;
import com.valtarex.vm.abstractJPanelVM;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Main extends JFrame implements ChangeListener, CreateVMListenerIntf 
{
    /**
     * Prefix of the argument that names a localization bundle.
     */
    private String LFILE = "lfile";
	/**
	 * Static and shared by every caller of addListener and removeListener; runApp hands this list
	 * to the controller.
	 */
	static protected ArrayList m_listenerList=new ArrayList();
	protected static NuovaViewerMainController mainController; 
	/**
	 * True once the VirtualMedia panel is embedded; while false, each selection of the VM tab
	 * launches the application again.
	 */
	protected boolean vmTabisActive = false;
	
	private Container content;
	private JTabbedPane tabs;
	/**
	 * Holds the embedded VirtualMedia panel as its center component.
	 */
	private JPanel vmTabPanel;
	/**
	 * Name given to the embedded panel, so the hide listener can recognize it.
	 */
	private static final String VM_TAB_PANEL_NAME = "vmPanel";
	
	public Main() {
		super();
		
		tabs = new JTabbedPane();
		// Registered before any tab exists, so adding the first tab in prepareVM already reaches
		// stateChanged.
		tabs.addChangeListener(this);
		
	}

	void runApp(String []args) throws Exception {
		
	    LogAgentInterface log=DefaultLogAgent.getInstance();
		NuovaViewerObjectFactory nuovaViewerObjectFactory = new NuovaViewerObjectFactory();
		AppResourceManager nuovaAppResourceManager = new AppResourceManager();
		
        try
        {
            UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);
        }
        catch(Exception ex)
        {
          if(log.isEnabled())
      	{
          	log.println("Default button follow focus not set");
      	}        	
    }  
        String localizationFilePath = null;
        
        // Only the first valid argument is used. "lfile=/res/x" splits on '=' into two tokens and
        // yields /res/x. "lfile=a=b" gives three tokens and is only logged.
        for(int i=0;i<args.length;i++)
        {
            if(args[i].startsWith(LFILE))
            {
            	 StringTokenizer strTok=new StringTokenizer(args[i].trim(),"=");
            	 
                if((strTok.countTokens()==2)&&(strTok.nextToken().equalsIgnoreCase(LFILE)))
                {
                    localizationFilePath = strTok.nextToken();
		            if(log.isEnabled())
		            {
		            	log.println("localization file path specified. will to use the specified file");   
		            }
                    break;
                }
                else 
                {
                	if(log.isEnabled())
    	            {
    	            	log.println("an erroneous attempt is likely made to specify localization file. Please check your program arguments");
    	            	
    	            }
                }
            }            
        }
        if(localizationFilePath!=null)
        {

            try 
            {
                // If the named bundle cannot be loaded, the default bundle is used instead, and
                // the ResourceFile property records whichever bundle is in use.
                nuovaAppResourceManager.addBundle(localizationFilePath);
                System.setProperty("ResourceFile", localizationFilePath);
            }
            catch(MissingResourceException ex)
            {
            	nuovaAppResourceManager.addBundle("com.valtarex.nuova.kvm.Res");
            	System.setProperty("ResourceFile", "com.valtarex.nuova.kvm.Res");
            }    
        }
        else
        {
            String resBundle = System.getProperty("ResourceFile", "com.valtarex.nuova.kvm.Res");
            nuovaAppResourceManager.addBundle(resBundle);
            System.setProperty("ResourceFile", resBundle);
        }
        
        mainController = new NuovaViewerMainController(m_listenerList);
        // Registered before the controller is initialized and started, so its prepareVM callback
        // can reach this frame.
        mainController.addPrepareVMListener(this);
        mainController.setLog(log);
        mainController.initialize(nuovaViewerObjectFactory, nuovaAppResourceManager, args);
        mainController.startApp();
    }

    public static void main(String[] args)
    {
    	 
        try
        {
        	Main main = new Main();
        	main.runApp(args);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
    
    public static void addListener(AvctKVMListenerIntf listener)
    {
    	m_listenerList.add(listener);
    }
    
    public static void removeListener(AvctKVMListenerIntf listener)
    {
    	m_listenerList.remove(listener);
    }

    /**
     * Returns null until runApp has created the controller.
     */
    public static JFrame getMainFrame()
    {
    	if( mainController != null )
    		return mainController.getMainFrame();
    	else
    		return null;
    }

	public static ViewerMainController getMainController() 
	{
		return mainController;
	}
	
	/**
	 * Index 0 becomes the KVM content and index 1 the Virtual Media holder; stateChanged and
	 * showVMTab rely on this order. The main frame must be a MainWindow.
	 */
	public void prepareVM() 
	{
		MainWindow mv = (MainWindow) getMainFrame();
	   
			content = mv.getContentPane();
			
			content.setFocusCycleRoot(true);
			content.addComponentListener(new TabSelectionFocusGainListener());
			// Sizes this frame to match the main window.
			setSize(mv.getSize());
			tabs.add(content, "KVM");

			vmTabPanel = new JPanel();
			vmTabPanel.setLayout(new BorderLayout());
			tabs.add(vmTabPanel, "Virtual Media");
			mv.setContentPane(tabs);
			
	}

	/**
	 * Index 0 shows the KVM menus again. Index 1 launches VirtualMedia when no instance exists or
	 * its panel is not embedded, then hides the KVM-only menus. Other indices, such as -1 when no
	 * tab is selected, do nothing.
	 */
	public void stateChanged(ChangeEvent e) {
		switch (tabs.getSelectedIndex()) {
			case 0:
				if( mainController != null )
					mainController.setSelectedTabIndex(0);
				setKVMMenuVisible(true);
				break;
			case 1:
				if ( (VirtualMedia.getExistingInstance() == null) || !vmTabisActive )
				{
					try {
						// Reset before launching, so the flag only turns true once VMCheckTask
						// embeds the new panel.
						vmTabisActive = false;
						runVMApp();
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				if( mainController != null )
					mainController.setSelectedTabIndex(1);
				setKVMMenuVisible(false);
				break;
			default:
				break;
		}
	}

	/**
	 * Shows or hides the first File item and the Tools, View and Macros menus. It also switches
	 * the text of Help item 1 between the KVM and VM About resources. The menu bar must be a
	 * NuovaMainMenu.
	 */
	void setKVMMenuVisible(boolean visibility) {
		NuovaMainMenu mainMenuBar = (NuovaMainMenu) getMainFrame().getJMenuBar();
		if (mainMenuBar != null) {
			mainMenuBar.getFileMenu().getItem(0).setVisible(visibility);
			mainMenuBar.getToolsMenu().setVisible(visibility);
			mainMenuBar.getViewMenu().setVisible(visibility);
			mainMenuBar.getMacrosMenu().setVisible(visibility);
			if (visibility) {
				mainMenuBar.getHelpMenu().getItem(1).setText(
						mainController
								.getResource("MainMenu_Help_About"));
			} else {
				mainMenuBar.getHelpMenu().getItem(1).setText(
						mainController
								.getResource("MainMenu_Help_About_VM"));
			}

		}
	}

	void runVMApp() throws Exception { 
		Thread thread = new Thread("VMApp") {
			public void run() {
				Controller vmMainController = mainController;
				String ipAddr = vmMainController.getStringProperty("HOST");
				// May block for up to 30 seconds while temporary credentials are requested; null
				// means no credentials, and the launch is skipped.
				String[] loginCred = mainController.getVMLaunchAction().getLoginCred();
				String username = null;
				String password = null;
				if(loginCred == null )
				{
	            	  System.out.println("Not getting the login Credentials from Login module");	
	            	  return;
				}
				else
		    		{
		    			username = loginCred[0];
		    			password = loginCred[1];
		    			// The log line prints asterisks where the password would be.
		    			System.out.println("Getting Login Cred un = " + username + " pw = ********");
		    		}
				String port = vmMainController.getStringProperty("KMPORT");
				String sessionTittle = vmMainController
						.getStringProperty("TITLE");
				String params[] = { "title=\"Virtual Media Application",
						"user=" + username, "password=" + password,
						"path=a:" + ipAddr + ",p:" + port + ",s:"
								+ sessionTittle, "id=Server1",
						"application_name=avworks",
						"removeImageButton=yes" };
				VirtualMedia.setParentFrame(mainController.getMainFrame());
				VirtualMedia.main(params);
			}
		};
		thread.start();

		// Used to add the launched application as component
		VMCheckTask vmCheckTask = new VMCheckTask();
		// A daemon timer, so it never keeps the JVM running. The first check comes after 500 ms,
		// then one every 500 ms.
		Timer vmCheckTimer = new Timer(true);
		vmCheckTimer.schedule(vmCheckTask, 500, 500);

	}

	/**
	 * Embeds the VirtualMedia panel in the VM tab once it exists, then cancels itself. The tab is
	 * changed on the Swing thread, where stateChanged reads vmTabisActive.
	 */
	public class VMCheckTask extends TimerTask {
		public void run() {
			final abstractJPanelVM vmMainPanel = VirtualMedia.getMainPanel();
			if (vmMainPanel != null) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Named so TabSelectionFocusGainListener can tell this panel apart when it
						// is hidden.
						vmMainPanel.setName(VM_TAB_PANEL_NAME);
						vmMainPanel.addComponentListener(new TabSelectionFocusGainListener());
						vmTabisActive = true;
						vmTabPanel.add(vmMainPanel, BorderLayout.CENTER);
						tabs.revalidate();
						tabs.repaint();
					}
				});
				// Stops further runs; the embedding already queued on the Swing thread still
				// happens.
				this.cancel();
			} else
				System.out.println("null VM Panel returned");
		}
	}

	/**
	 * Only componentHidden acts, and only for the panel named VM_TAB_PANEL_NAME.
	 */
	class TabSelectionFocusGainListener implements ComponentListener {
		public void componentResized(ComponentEvent e) {}

		public void componentMoved(ComponentEvent e) {}

		public void componentShown(ComponentEvent e) {	}

		public void componentHidden(ComponentEvent e) {	
			Component hiddenComponent = e.getComponent();
			if( hiddenComponent.getName() != null )
			{
				String name = hiddenComponent.getName();
				if (name.equals(VM_TAB_PANEL_NAME)) {
					// Returns to the KVM tab, which also restores the KVM menus through
					// stateChanged. Clearing the flag and the VirtualMedia panel makes the next
					// VM-tab selection launch afresh.
					tabs.setSelectedIndex(0);
					vmTabisActive = false;
					VirtualMedia.setMainPanelAsNull();
				}
		}
	}
}
}
