package com.valtarex.lib.gui.dialogs;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A dialog that shows itself centred over its owner, or over the screen when the owner is not
 * showing.
 */
public class JDialogCentered extends JDialog
{
	public JDialogCentered(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
	}

	public void setVisible(boolean visible)
	{
		if (visible)
		{
			setLocationRelativeTo(getOwner());
		}
		super.setVisible(visible);
	}
}
