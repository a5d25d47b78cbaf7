package com.valtarex.vm;

import com.valtarex.lib.gui.InterfaceWindowManager;

/**
 * The program a session runs in, which keeps track of the session's window.
 */
public interface InterfaceViewer
{
	/**
	 * @param window
	 *            the window showing the session
	 * @param title
	 *            its title
	 * @param type
	 *            the kind of window
	 */
	public void registerWindow(InterfaceWindowManager window, String title, int type);
}
