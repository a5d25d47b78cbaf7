package com.valtarex.nuova.kvm.sharing;

import com.valtarex.nuova.kvm.NuovaViewerMainController;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Asks the user, after a login refused because the target is in use, whether to join the
 * running session as a shared user.
 */
public class JoinSessionDialog
{
	protected NuovaViewerMainController m_controller;
	protected JFrame m_parent;

	public JoinSessionDialog(NuovaViewerMainController controller, JFrame parent)
	{
		m_controller = controller;
		m_parent = parent;
	}

	/**
	 * Blocks until the user answers.
	 * @return 0 to join the session as a shared user, any other value to give up
	 */
	public int showDialog()
	{
		String[] options = { m_controller.getResource("JoinSessionDialog_Join"),
				m_controller.getResource("JoinSessionDialog_Cancel") };
		return JOptionPane.showOptionDialog(m_parent,
				m_controller.getResource("JoinSessionDialog_Message"),
				m_controller.getResource("JoinSessionDialog_Title"),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
				options, options[0]);
	}
}
