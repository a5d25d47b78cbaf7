package com.valtarex.vm;

import com.valtarex.app.kvm.DSPathParser;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.InterfaceWindowManager;

import java.awt.Component;
import java.io.IOException;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Starts virtual media: reads the launch arguments, lists the local drives, logs in to the
 * appliance and shows the session, in the viewer's tab when a parent frame was set, else in its
 * own window. One instance exists at a time; a launch while its session runs shows that session
 * again.
 */
public class VirtualMedia implements InterfaceViewer
{
	private static VirtualMedia instance = null;

	private static JFrame parentFrame = null;

	private static volatile abstractJPanelVM mainPanel = null;

	SessionParameters m_sessionParameters = new SessionParameters();
	DSPath m_path;
	LocalDrives m_localDrives;
	ApplianceSession m_session;
	LoginStatus m_loginStatus;
	String m_applicationName = "";
	boolean m_removeImageButton = false;
	InterfaceWindowManager m_window = null;

	/**
	 * @param args
	 *            title=, user=, password=, path=a:&lt;address&gt;,p:&lt;port&gt;,s:&lt;name&gt;, id=,
	 *            application_name=, removeImageButton=yes
	 */
	public static void main(String[] args) {
		VirtualMedia media;
		synchronized (VirtualMedia.class) {
			if (instance != null && instance.m_session != null && instance.m_session.isSessionRunning()) {
				Trace.logInfo("VirtualMedia", "VirtualMedia.main session running, showing it again");
				instance.showSession();
				return;
			}
			media = new VirtualMedia();
			instance = media;
			// a new session gets a new panel
			mainPanel = null;
		}
		media.start(args);
	}

	public static VirtualMedia getExistingInstance() {
		return instance;
	}

	/**
	 * The session is then shown in a panel for this frame.
	 */
	public static void setParentFrame(JFrame frame) {
		parentFrame = frame;
	}

	/**
	 * @return the panel showing the session, null until it is ready
	 */
	public static abstractJPanelVM getMainPanel() {
		return mainPanel;
	}

	/**
	 * Lets the next launch build the panel again.
	 */
	public static void setMainPanelAsNull() {
		mainPanel = null;
	}

	private void start(String[] args) {
		parseArguments(args);
		m_localDrives = new LocalDrives(m_sessionParameters.readOnly);
		m_session = new ApplianceSession(m_path, m_localDrives, this);
		m_loginStatus = login();
		if (!m_loginStatus.loggedIn) {
			Trace.logError("VirtualMedia", "VirtualMedia login failed: " + m_loginStatus.text);
			if (parentFrame != null) {
				JOptionPane.showMessageDialog(parentFrame, m_loginStatus.text, m_sessionParameters.label,
						JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		showSession();
	}

	/**
	 * Reads key=value arguments; a value in quotes loses them. The path is split by the parser the
	 * viewer uses for the same format.
	 */
	private void parseArguments(String[] args) {
		String path = "";
		String deviceId = "";
		for (int i = 0; i < args.length; i++) {
			int indx = args[i].indexOf("=");
			if (indx < 0) {
				continue;
			}
			String key = args[i].substring(0, indx).trim().toLowerCase();
			String value = args[i].substring(indx + 1).trim();
			if (value.length() > 1 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
				value = value.substring(1, value.length() - 1);
			}
			if (key.equals("title")) {
				m_sessionParameters.label = value;
			} else if (key.equals("user")) {
				m_sessionParameters.userName = value;
			} else if (key.equals("password")) {
				m_sessionParameters.password = value;
			} else if (key.equals("path")) {
				path = value;
			} else if (key.equals("id")) {
				deviceId = value;
			} else if (key.equals("application_name")) {
				m_applicationName = value;
			} else if (key.equals("removeimagebutton")) {
				m_removeImageButton = value.equalsIgnoreCase("yes");
			}
		}
		m_sessionParameters.arguments = args;
		m_sessionParameters.path = path;

		Map pathPairs = DSPathParser.parsePath(path);
		String address = pathPairs.containsKey("a") ? (String) pathPairs.get("a") : "";
		String name = pathPairs.containsKey("s") ? (String) pathPairs.get("s") : "";
		m_path = new DSPath(address, deviceId, name);
		try {
			m_path.portNumber = Integer.parseInt((String) pathPairs.get("p"));
		} catch (NumberFormatException e) {
			Trace.logError("VirtualMedia", "VirtualMedia path without a port: " + path);
		}
		m_path.userName = m_sessionParameters.userName;
		m_path.password = m_sessionParameters.password;
		m_sessionParameters.hostName = address;
		m_sessionParameters.dsPaths = new DSPath[] { m_path };
	}

	private LoginStatus login() {
		LoginStatus status = new LoginStatus(this);
		try {
			status.code = m_session.login();
			status.loggedIn = (status.code == 0);
			status.text = status.loggedIn ? "" : abstractJPanelVM.Res.getString("ConnectionDialog_LoginFailed");
		} catch (IOException e) {
			status.code = -1;
			status.loggedIn = false;
			status.text = e.getMessage();
		}
		return status;
	}

	/**
	 * Builds the panel for the parent frame, or without one the session's own window.
	 */
	private void showSession() {
		if (parentFrame != null) {
			if (mainPanel == null) {
				abstractJPanelVM panel = new JPanelVirtualMedia(m_sessionParameters, m_localDrives, m_removeImageButton);
				panel.init(m_session);
				mainPanel = panel;
			}
			return;
		}
		try {
			JFrameVirtualMedia frame = new JFrameVirtualMedia(m_localDrives, false, "IDH_HELP_CONTENTS_AND_INDEX");
			frame.init(m_session);
			frame.setVisible(true);
		} catch (LinkageError e) {
			Trace.logError("VirtualMedia", "VirtualMedia window failed", e);
		} catch (Exception e) {
			Trace.logError("VirtualMedia", "VirtualMedia window failed", e);
		}
	}

	public void registerWindow(InterfaceWindowManager window, String title, int type) {
		Trace.logInfo("VirtualMedia", "VirtualMedia.registerWindow " + title + " type " + type);
		m_window = window;
	}

	/**
	 * @return whether the session's window or panel is showing
	 */
	public boolean isFrameVisible() {
		return (m_window instanceof Component) && ((Component) m_window).isShowing();
	}

	/**
	 * Unmaps the drives and ends the session.
	 */
	public void shutdown() {
		Trace.logInfo("VirtualMedia", "VirtualMedia.shutdown");
		if (m_session != null) {
			m_session.terminate();
		}
	}

	static class LoginStatus {
		byte code;
		String text;
		boolean loggedIn;
		private final VirtualMedia media;

		LoginStatus(VirtualMedia vm) {
			media = vm;
		}
	}
}
