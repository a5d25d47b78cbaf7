package com.valtarex.lib.gui;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * A window whose size and closing a window manager may ask for.
 */
public interface InterfaceWindowManager
{
	public Dimension inquireNewSize(Dimension d);

	public void setNewSize(Rectangle r);

	/**
	 * @return true if the window agreed to close.
	 */
	public boolean closeWindow();
}
