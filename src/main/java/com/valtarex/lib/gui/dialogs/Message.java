package com.valtarex.lib.gui.dialogs;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Shows a message to the user.
 */
public class Message
{
	public static void show(Component parent, String message)
	{
		JOptionPane.showMessageDialog(parent, message);
	}
}
