package com.valtarex.nuova.kvm;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.kvm.avsp.AvspKvmSession;
import com.valtarex.kvm.base.KVMMessages;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

/**
 * View menu action that asks the target for video in one colour mode: colour or grey, with a
 * number of bits per pixel.
 */
public class ColorModeAction extends AbstractAction
{
	/** Color mode value for grey video; any value but KVMMessages.COLOR_MODE_COLOR means grey. */
	public static final String COLOR_MODE_GRAY = "gray";

	protected DefaultViewerMainController m_mainController;
	protected boolean m_color;
	protected int m_depth;

	public ColorModeAction(DefaultViewerMainController mainController, String nameKey, boolean color, int depth)
	{
		super(mainController.getResource(nameKey));
		m_mainController = mainController;
		m_color = color;
		m_depth = depth;
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			((AvspKvmSession) m_mainController.getKVMSession()).send(3,
					m_color ? KVMMessages.COLOR_MODE_COLOR : COLOR_MODE_GRAY, new Integer(m_depth));
		}
		catch (IOException ioe)
		{
			m_mainController.getLog().println(" Color mode not sent: " + ioe.getMessage());
		}
	}
}
