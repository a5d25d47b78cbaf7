package com.valtarex.nuova.kvm;

import com.valtarex.app.kvm.AppActions;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.macros.KeyboardMacro;
import com.valtarex.app.kvm.macros.KeyboardMacroManager;
import com.valtarex.app.kvm.macros.MacroAction;

import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Menu bar of the main and the full-screen window: File, View, Tools, Macros and Help. Item 0 of
 * the File menu (capture) is used on the KVM tab only; Help item 0 is Contents and item 1 About.
 * The Tools menu holds only menu items, since the view-only handling casts each of them.
 * The Macros menu is rebuilt when a soft key is added.
 */
public class NuovaMainMenu extends JMenuBar implements Observer
{
	protected NuovaViewerMainController m_controller;
	protected KeyboardMacroManager m_macroManager;
	protected JMenu m_fileMenu;
	protected JMenu m_viewMenu;
	protected JMenu m_toolsMenu;
	protected JMenu m_macrosMenu;
	protected JMenu m_helpMenu;

	/**
	 * @param fullScreen true for the full-screen window's bar, which offers Normal Window
	 *			instead of Fit and Full Screen
	 */
	public NuovaMainMenu(DefaultViewerMainController controller, KeyboardMacroManager macroManager, boolean fullScreen)
	{
		m_controller = (NuovaViewerMainController) controller;
		m_macroManager = macroManager;
		AppActions actions = controller.getAppActions();

		m_fileMenu = new JMenu(controller.getResource("MainMenu_File"));
		JMenu captureMenu = new JMenu(controller.getResource("MainMenu_File_Capture"));
		captureMenu.add(actions.getCaptureToFileAction());
		captureMenu.add(actions.getCaptureToClipboardAction());
		m_fileMenu.add(captureMenu);
		m_fileMenu.addSeparator();
		m_fileMenu.add(m_controller.m_fileExitAction);
		add(m_fileMenu);

		m_viewMenu = new JMenu(controller.getResource("MainMenu_View"));
		m_viewMenu.add(actions.getVideoRefreshAction());
		if (fullScreen)
		{
			m_viewMenu.add(actions.getNormalWindowAction());
		}
		else
		{
			m_viewMenu.add(actions.getViewFitAction());
			m_viewMenu.add(actions.getFullScreenAction());
		}
		m_viewMenu.addSeparator();
		JMenu colorMenu = new JMenu(controller.getResource("MainMenu_View_ColorMode"));
		colorMenu.add(m_controller.m_color15Action);
		colorMenu.add(m_controller.m_color12Action);
		colorMenu.add(m_controller.m_color9Action);
		colorMenu.add(m_controller.m_color7Action);
		colorMenu.add(m_controller.m_color3Action);
		colorMenu.addSeparator();
		colorMenu.add(m_controller.m_gray7Action);
		colorMenu.add(m_controller.m_gray6Action);
		colorMenu.add(m_controller.m_gray5Action);
		colorMenu.add(m_controller.m_gray4Action);
		m_viewMenu.add(colorMenu);
		add(m_viewMenu);

		m_toolsMenu = new JMenu(controller.getResource("MainMenu_Tools"));
		JMenuItem optionsItem = m_toolsMenu.add(actions.getSessionOptionsAction());
		m_toolsMenu.add(m_controller.m_singleCursorAction);
		m_toolsMenu.add(m_controller.m_statsDialogAction);
		m_toolsMenu.add(m_controller.m_userListDialogAction);
		m_toolsMenu.add(m_controller.m_vmLaunchAction);
		add(m_toolsMenu);

		m_macrosMenu = new JMenu(controller.getResource("MainMenu_Macros"));
		add(m_macrosMenu);
		m_controller.getSoftKeyManager().attach(this);
		update(m_controller.getSoftKeyManager());

		m_helpMenu = new JMenu(controller.getResource("MainMenu_Help"));
		m_helpMenu.add(actions.getHelpAction());
		m_helpMenu.add(actions.getHelpAboutAction());
		add(m_helpMenu);

		// the texts the view-only handling looks for
		m_controller.menuTextSessionOptions = optionsItem.getText();
		m_controller.menuTextMacros = m_macrosMenu.getText();
	}

	/**
	 * Rebuilds the Macros menu: the macros of the macro manager, the soft keys and the item
	 * that adds a soft key.
	 */
	public void update(Subject subject)
	{
		m_macrosMenu.removeAll();
		List macros = m_macroManager.getMacros();
		for (int i = 0; i < macros.size(); i++)
			m_macrosMenu.add(new MacroAction(m_macroManager, (KeyboardMacro) macros.get(i)));
		List softKeys = m_controller.getSoftKeyManager().getSoftKeys();
		if (softKeys.size() > 0)
			m_macrosMenu.addSeparator();
		for (int i = 0; i < softKeys.size(); i++)
			m_macrosMenu.add(new MacroAction(m_macroManager, (KeyboardMacro) softKeys.get(i)));
		m_macrosMenu.addSeparator();
		m_macrosMenu.add(new SoftKeyAdderAction(m_controller));
	}

	public JMenu getFileMenu()
	{
		return m_fileMenu;
	}

	public JMenu getViewMenu()
	{
		return m_viewMenu;
	}

	public JMenu getToolsMenu()
	{
		return m_toolsMenu;
	}

	public JMenu getMacrosMenu()
	{
		return m_macrosMenu;
	}

	public JMenu getHelpMenu()
	{
		return m_helpMenu;
	}
}
