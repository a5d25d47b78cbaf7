/*
 * Creates the viewer's parts when the default controller asks for them: a video panel, keyboard
 * and mouse support, the options and security dialogs, the main and full-screen frames with their
 * menus, a command-line parser and the app actions. Each frame gets its own NuovaMainMenu, built
 * with false for the main window and true for full screen, and the controller later casts both
 * bars back to that type. createOptionsDialog casts the controller to NuovaViewerMainController.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.app.DialogController;
import com.valtarex.app.kvm.AppActions;
import com.valtarex.app.kvm.CommandLineParser;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.ViewerObjectFactory;
import com.valtarex.app.kvm.components.FullScreenWindow;
import com.valtarex.app.kvm.components.MainWindow;
import com.valtarex.app.kvm.optionsdialog.GeneralPanel;
import com.valtarex.app.kvm.optionsdialog.MouseAccelPanel;
import com.valtarex.app.kvm.optionsdialog.TabbedOptionsDialogController;
import com.valtarex.app.security.SecurityDialogController;
import com.valtarex.kvm.base.DefaultVideoPanel;
import com.valtarex.kvm.base.KeyboardSupport;
import com.valtarex.kvm.base.SwingKeyboardSupport;
import com.valtarex.kvm.base.SwingMouseSupport;
import com.valtarex.kvm.base.VideoPanel;
import com.valtarex.kvm.base.util.DefaultLogAgent;
import com.valtarex.kvm.nativekeyboard.NativeKeyboard;
import com.valtarex.kvm.nativekeyboard.SingleCursorMouseSupport;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class NuovaViewerObjectFactory implements ViewerObjectFactory
{
	public NuovaViewerObjectFactory()
	{
	}

	public VideoPanel getDefaultVideoPanel(String clientName)
	{
		DefaultVideoPanel defaultVideoPanel = new DefaultVideoPanel(clientName);
		DefaultLogAgent.getInstance().println( " Video panel type: " + defaultVideoPanel.getClass().getName() );
		return defaultVideoPanel;
	}

	/**
	 * Uses the native keyboard when possible; if its library cannot be linked, the error and
	 * java.library.path are printed and Swing key handling is returned instead.
	 */
	public KeyboardSupport getKeyboardSupport(Object context)
	{
		try
		{
			return new NativeKeyboard();
		}
		catch (java.lang.UnsatisfiedLinkError e)
		{
			System.out.println( " Failed to load native keyboard library." );
			System.out.println( "  Exception: " + e.getMessage() );
			System.out.println( "  Library path=" + System.getProperty( "java.library.path" ) );
		}
		return new SwingKeyboardSupport();
	}

	/**
	 * Creates the Options dialog controller.
	 */
	public DialogController createOptionsDialog(
		DefaultViewerMainController controller)
	{
		// Both tab panels cast the controller, so a controller of another type throws
		// ClassCastException here.
		TabbedOptionsDialogController optionsController =
			new TabbedOptionsDialogController(controller);
		optionsController.addTabPanel(
			new GeneralPanel(
			(NuovaViewerMainController) controller,
			false));
			optionsController.addTabPanel(
					new MouseAccelPanel(
					(NuovaViewerMainController) controller));
		return optionsController;
	}

	/**
	 * Creates the Security dialog controller.
	 */
	public DialogController createSecurityDialog(
		DefaultViewerMainController controller)
	{
		return new SecurityDialogController(controller);
	}

	/**
	 * Creates the main (windowed) application user interface.
	 */
	public JFrame createMainWindow(DefaultViewerMainController controller)
	{
		MainWindow mainWindow = new MainWindow(controller);
		NuovaMainMenu kvmMenu =
			new NuovaMainMenu(
				controller,
				controller.getMacroManager(),
				false);
		mainWindow.setJMenuBar(kvmMenu);
		return mainWindow;
	}
	/**
	 * Creates the full-screen mode user interface.
	 */
	public JFrame createFullScreenWindow(
		DefaultViewerMainController controller)
	{
		FullScreenWindow fullScreenWindow =
			new FullScreenWindow(controller);
		NuovaMainMenu kvmMenu =
		new NuovaMainMenu(
			controller,
			controller.getMacroManager(),
			true);
		fullScreenWindow.setJMenuBar(kvmMenu);
		// The controller's performAppSpecificActions sets DO_NOTHING_ON_CLOSE on this window too,
		// replacing this value whenever it runs afterwards.
		fullScreenWindow.setDefaultCloseOperation(
			WindowConstants.DISPOSE_ON_CLOSE);
		return fullScreenWindow;
	}
	
	/**
	 * A playurl property of any value selects plain Swing mouse support; otherwise single-cursor
	 * support is used, the type that SingleCursorAction casts both views' mouse supports to.
	 */
	public SwingMouseSupport createMouseSupport(DefaultViewerMainController controller, Component target)
	{
		Object playbackUrl = controller.getProperty("playurl", null);
		if (playbackUrl != null)
			return new SwingMouseSupport(controller); 
		else
			return new SingleCursorMouseSupport(controller, target);
	}

	public CommandLineParser newCommandLineParser()
	{
		return new CommandLineParser();
	}

	public AppActions createAppActions(DefaultViewerMainController controller)
	{
		return new NuovaAppActions(controller);
	}
}
