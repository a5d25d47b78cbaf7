/*
 * Starts the virtual media application for the current KVM session from a menu action. It takes
 * credentials from one of two sources, chosen by the AIMPRESENT property. With AIMPRESENT set, it
 * asks the session for temporary credentials and waits up to 30 seconds on a shared monitor until
 * the nested listener signals that they arrived. Otherwise it takes them from the first registered
 * KVM listener (when TEMPCRED is set) or from the USERNAME and PASSWORD properties. Each launch
 * runs on a background thread, passes the credentials, host and port to VirtualMedia.main as
 * argument strings, then selects the second tab of the main window.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.app.Controller;
import com.valtarex.kvm.AvctKVMListenerIntf;
import com.valtarex.kvm.avsp.AvspKvmSession;
import com.valtarex.kvm.avsp.AvspListener;
import com.valtarex.kvm.base.ui.ViewerMainController;
import com.valtarex.vm.VirtualMedia;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class LaunchVMAction extends AbstractAction 
{
	ViewerMainController m_mainController;
	/**
	 * Listeners supplied by the caller; only element 0 is read, cast to AvctKVMListenerIntf, and
	 * only when TEMPCRED is set and the list is not empty.
	 */
	protected ArrayList listenerList;
	/**
	 * Guards m_requestPending, m_username and m_password; requesting threads wait on it and
	 * AVSPListenerImpl notifies it.
	 */
	protected Object     m_tmpCredentialsMonitor = new Object();
	/**
	 * True while one thread is waiting for temporary credentials; a second request arriving
	 * meanwhile gives up instead of sending another request.
	 */
	protected boolean    m_requestPending        = false;
	/**
	 * Set by temporaryCredentialsReceived; a null username after the wait means no reply arrived
	 * in time.
	 */
	protected String     m_username;
	protected String     m_password;
    /**
     * Registered with the session in the constructor so that credential replies reach the waiting
     * thread.
     */
    protected AVSPListenerImpl m_listner           = new AVSPListenerImpl();
	
   public LaunchVMAction(ViewerMainController mainController, ArrayList listenerList)
    {
        // The menu label comes from a resource key; the session cast below throws
        // ClassCastException for any session that is not an AvspKvmSession.
        super(mainController.getResource("MainMenu_VM_Launch"));
        m_mainController = mainController;
        this.listenerList=listenerList;
        ((AvspKvmSession)m_mainController.getKVMSession()).addListener(m_listner);
    }
    
    /**
     * Returns {username, password}, or null if another temporary-credential request is already
     * waiting. After a timeout it shows a failure message and returns the array with both entries
     * null. After an interrupt it returns that array with no message. On the AIMPRESENT path the
     * call blocks for up to 30 seconds.
     */
    public String[] getLoginCred()
    {
    	String [] tmpIds=new String[2];
    	Controller vmMainController = (Controller)m_mainController;
    	boolean aimPresent= vmMainController.getBooleanProperty("AIMPRESENT", new Boolean(false));
    	if(aimPresent)
    	{
    		AvspKvmSession session = (AvspKvmSession)m_mainController.getKVMSession();
        	synchronized(m_tmpCredentialsMonitor)
        	{
        		// Only one request may wait at a time; this caller gets null and must handle it.
        		if (m_requestPending)
        		{
        				return null;
        		}
        		m_requestPending = true;
        		// Stale values from an earlier reply are cleared, so only a reply to this request
        		// can fill them.
        		m_username = null;
        		m_password = null;
        		// The request is sent while the monitor is held. The listener cannot store the
        		// reply until wait releases the monitor, so a fast reply is never lost before the
        		// wait starts.
        		session.sendTempCredentialsRequest();
        		try
        		{
        			// Returns early on notifyAll; otherwise it gives up after 30 000 ms. Only the
        			// username is checked to decide success.
        			m_tmpCredentialsMonitor.wait(30*1000);
        			if (m_username == null)
        			{
        				m_mainController.showMessage(m_mainController.getResource("VM_SESSION_CREATION_FAILED"));
        			}
        			else
        			{
        				tmpIds[0] = m_username;
        				tmpIds[1] = m_password;
        			}
        		}
        		catch(InterruptedException ie)
        		{
        		}
        		finally
        		{
        			// Cleared in every outcome, including an interrupt, so later requests are not
        			// refused forever.
        			m_requestPending = false;
        		}
        	}
    	}
    	else
    	{
    		String username=null;
    		String password=null;
    		// If the listener list is empty, the properties are used even when TEMPCRED is set.
    		if(vmMainController.getBooleanProperty("TEMPCRED", new Boolean(false)) && listenerList.size() > 0 )
    	     {
    	    	 AvctKVMListenerIntf listener = (AvctKVMListenerIntf) listenerList.get(0);
    	    	 // The listener's array must hold at least two elements, username first.
    	    	 String [] tmpCredentials= listener.getTempUserCredentials();
    	    	 username=tmpCredentials[0];
    	    	 password=tmpCredentials[1];
    	    	 
    	     }
    	     else
    	     {
		    	  username=vmMainController.getStringProperty("USERNAME");
		    	  password=vmMainController.getStringProperty("PASSWORD");
    	     }
    		tmpIds[0]=username;
    		tmpIds[1]=password;
          }
		return tmpIds;
	}

    /**
     * Both branches work on new threads, so the event thread is not blocked by the credential wait
     * or by starting VirtualMedia.
     */
    public void actionPerformed(ActionEvent e)
    {
    	Controller vmMainController = (Controller)m_mainController;
    	boolean aimPresent= vmMainController.getBooleanProperty("AIMPRESENT", new Boolean(false));
    	if(!aimPresent)
    	{
    		 Thread thread = new Thread("VMApp")
    		 {
    	         public void run()
    	         {
    	     		System.setProperty("AVCT_DEFAULT_L&F", "true");	
    	     	     
    	                Controller vmMainController = (Controller)m_mainController;
    				      
    			     boolean tempCredentialsEnabled = vmMainController.getBooleanProperty("TEMPCRED",new Boolean(false));
    			     String ipAddr  = vmMainController.getStringProperty("HOST");
    			     String username=null;
    			     String password=null;
    			     
    			     String port = null;
    			     String sessionTittle = null;
    			     if(tempCredentialsEnabled && listenerList.size() > 0 )
    			     {
    			    	 AvctKVMListenerIntf listener = (AvctKVMListenerIntf) listenerList.get(0);
    			    	 String [] tmpCredentials= listener.getTempUserCredentials();
    			    	 username=tmpCredentials[0];
    			    	 password=tmpCredentials[1];
    			    	 
    			     }
    			     else
    			     {
    				 username=vmMainController.getStringProperty("USERNAME");
    				 password=vmMainController.getStringProperty("PASSWORD");
    			     }
    			     port     = vmMainController.getStringProperty("KMPORT");
    			     sessionTittle =vmMainController.getStringProperty("TITLE");
    			     
    	    		 // Null properties appear as the text "null". For example, HOST=host1,
    	    		 // KMPORT=2068 and TITLE=srv1 give path=a:host1,p:2068,s:srv1.
    	    		 String params[] = {"title=\"Virtual Media Application",
    	                "user=" + username, 
    	                "password=" + password,
    	                "path=a:" + ipAddr + ",p:" + port + ",s:" + sessionTittle,
    	                "id=Server1",
    	                "application_name=avworks",
    	                "removeImageButton=yes" 
    	               };
    	                // The parent frame is set before VirtualMedia.main, so the application can
    	                // attach to the viewer window.
    	                VirtualMedia.setParentFrame(m_mainController.getMainFrame());
    	                VirtualMedia.main(params);
    	                // Runs after VirtualMedia.main returns; it only selects the tab if a main
    	                // panel exists by then.
    	                showVMTab();
    				          	                  	    	
    	         }
    	     };
    	     thread.start();
    	
    	}
    	else
    	{
    		 // Uses the same request-and-wait handshake as getLoginCred. If a request is already
    		 // pending, this thread simply ends without any message.
    		 Thread thread = new Thread("VMAppLaunch")
    		 {
    	         public void run()
    	         {
    	             System.setProperty("AVCT_DEFAULT_L&F", "true");
    	             AvspKvmSession session = (AvspKvmSession)m_mainController.getKVMSession();
    	         	 String ipAddr   = null;
    	         	 String port     = null;
    	         	 synchronized(m_tmpCredentialsMonitor)
    	         	 {
    	         		if (m_requestPending)
    	         		{
    	         			return;
    	         		}
    	         		m_requestPending = true;
    	         		m_username = null;
    	         		m_password = null;
    	         		session.sendTempCredentialsRequest();
    	         		try
    	         		{
    	         			m_tmpCredentialsMonitor.wait(30*1000);
    	         			if (m_username == null)
    	         			{
    	         				m_mainController.showMessage(m_mainController.getResource("VM_SESSION_CREATION_FAILED"));
    	         			}
    	         			else
    	         			{
    	         				Controller vmMainController = (Controller)m_mainController;
    	         				ipAddr   = vmMainController.getStringProperty("HOST");
    	         			    port     = vmMainController.getStringProperty("KMPORT");
    	         			    // The launch runs on its own thread, so this thread leaves the
    	         			    // monitor without waiting for VirtualMedia.
    	         			    VMClientThead vmClientThread = new VMClientThead(m_username,m_password,ipAddr,port);
    	         			    vmClientThread.start();
    	  			            
    	         			}
    	         		}
    	         		catch(InterruptedException ie)
    	         		{
    	         		}
    	         		finally
    	         		{
    	         			m_requestPending = false;
    	         		}
    	         	 }    	    		 	
    	         }
    	        
    	     };
    	     thread.start();
    	}
   
    }


    /**
     * Selects the main window's Virtual Media tab once the launch built the session's panel;
     * selecting the tab embeds the panel (Main.stateChanged).
     */
    void showVMTab()
    {
        // The tab is selected only when the main panel exists and the content pane has already
        // been replaced by the JTabbedPane from Main.prepareVM. Index 1 is the Virtual Media tab
        // added second there.
        final Container content = m_mainController.getMainFrame().getContentPane();
        if (VirtualMedia.getMainPanel() != null && content instanceof JTabbedPane)
        {
            // Called from worker threads, so the selection is queued onto the Swing event thread.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    ((JTabbedPane) content).setSelectedIndex(1);
                }
            });
        }
    }

/**
 * Launches VirtualMedia with the temporary credentials. Unlike the other launch paths, its path
 * argument carries the user and password as u= and w= instead of a session title, and it passes no
 * removeImageButton argument.
 */
class VMClientThead extends Thread{
	protected String m_vmUserName;
	protected String m_vmPassword;
	protected String m_vmIPAddress;
	protected String m_vmPort;
	VMClientThead(String userName,String password,String ipaddress,String kmPort)
	{
		super("VMApp");	
		m_vmUserName=userName;
		m_vmPassword=password;
		m_vmIPAddress=ipaddress;
		m_vmPort=kmPort;		
	}
    public void run()
    {
        String params[] = {"title=\"iBMC Virtual Media Application",
                "user=" + m_vmUserName, 
                "password=" + m_vmPassword,
                 "path=a:" + m_vmIPAddress + ",p:" + m_vmPort+",u="+m_vmUserName+",w="+m_vmPassword,
                "id=Server1",
                "application_name=avworks",
               };
               // The log line prints asterisks where the password would be.
               System.out.println("++++VMClientThead,user="+m_vmUserName+"password=********"+ "path=a:" + m_vmIPAddress + ",p:" + m_vmPort+",u="+m_vmUserName+",w=********");
               VirtualMedia.setParentFrame(m_mainController.getMainFrame());
               VirtualMedia.main(params);
               showVMTab();
    	  }
        }
    
       /**
        * Receives the session's temporary-credential reply, stores it in the shared fields and
        * wakes every thread waiting on the monitor.
        */
       class AVSPListenerImpl implements AvspListener
       {
       	public AVSPListenerImpl()
       	{
       	}
            public void temporaryCredentialsReceived(String username,String password) 
            {
          	  // Stored under the monitor, so the waiting thread sees both values once it wakes.
          	  synchronized(m_tmpCredentialsMonitor)
          	  {
                  m_username = username;
                  m_password = password;
        	      m_tmpCredentialsMonitor.notifyAll();	
          	  }
          
        	}
            /**
             * Property changes from the session are ignored.
             */
            public void propertyChange(PropertyChangeEvent evt) {}
       }
    
	  
}
