/*
 * Root of a controller chain: built with no parent, so setProperty calls from any descendant end
 * in its app property map, and its view is expected to be the main JFrame.
 */
package com.valtarex.app;

import javax.swing.JFrame;

/**
 * Root controller
 * Has no parent controller; its view is the main application frame.
 */
public class MainController
		extends Controller
{
	protected AppResourceManager m_appResourceManager;
	protected int selectedTabIndex = 0;

	public MainController()
	{
		super("MainController", null);
		m_appResourceManager = new AppResourceManager();
	}

	public MainController(String name)
	{
		super(name, null);
		m_appResourceManager = new AppResourceManager();
	}

	public JFrame getMainFrame()
	{
		return (JFrame) getView();
	}

	/**
	 * Overrides the parent walk so descendants asking up their chain get the manager created in
	 * the constructor.
	 */
	public AppResourceManager getAppResourceManager()
	{
		return m_appResourceManager;
	}
	
	public AppResourceManager getM_appResourceManager()
	{
		return m_appResourceManager;
	}

	public void setSelectedTabIndex(int index)
	{
		selectedTabIndex = index;
	}
	
	public int getSelectedTabIndex()
	{
		return selectedTabIndex;
	}
}
