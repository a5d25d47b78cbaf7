package com.valtarex.nuova.kvm;

import com.valtarex.kvm.avsp.AvspKvmSession;
import com.valtarex.kvm.avsp.SharingRequestHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Asks the user whether another user may share the session and sends the answer to the
 * appliance. The question does not block the session: it is answered when the user chooses, or
 * withdrawn when the appliance cancels the request.
 */
public class KVMSharingRequestHandler implements SharingRequestHandler
{
	/** Answers sent with AvspKvmSession.sendSharingResponse. */
	public static final int SHARING_REJECT = 0;
	public static final int SHARING_ACCEPT = 1;
	public static final int SHARING_ACCEPT_VIEW_ONLY = 2;

	protected NuovaViewerMainController m_mainController;
	/** The open question dialog of each slot. */
	protected HashMap m_requestDialogs = new HashMap();

	public KVMSharingRequestHandler(NuovaViewerMainController mainController)
	{
		m_mainController = mainController;
	}

	public void handlerSharingRequest(final int slot, int connection, final String estname)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				final String[] options = { m_mainController.getResource("Sharing_Accept"),
						m_mainController.getResource("Sharing_AcceptViewOnly"),
						m_mainController.getResource("Sharing_Reject") };
				final JOptionPane pane = new JOptionPane(
						estname + " " + m_mainController.getResource("Sharing_Request"),
						JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
						options, options[0]);
				final JDialog dialog = pane.createDialog(m_mainController.getMainFrame(),
						m_mainController.getResource("Sharing_Title"));
				dialog.setModal(false);
				pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener()
				{
					public void propertyChange(PropertyChangeEvent evt)
					{
						// The value is the chosen option; closing the dialog rejects.
						Object value = evt.getNewValue();
						if (value == JOptionPane.UNINITIALIZED_VALUE)
							return;
						if (m_requestDialogs.remove(new Integer(slot)) == null)
							return;
						dialog.dispose();
						if (value == options[0])
							sendResponse(slot, SHARING_ACCEPT);
						else if (value == options[1])
							sendResponse(slot, SHARING_ACCEPT_VIEW_ONLY);
						else
							sendResponse(slot, SHARING_REJECT);
					}
				});
				m_requestDialogs.put(new Integer(slot), dialog);
				dialog.setVisible(true);
			}
		});
	}

	/**
	 * The appliance withdrew the request (it timed out or the user gave up): the question is
	 * closed without an answer.
	 */
	public void cancelSharingRequest(final int slot, String estname)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				JDialog dialog = (JDialog) m_requestDialogs.remove(new Integer(slot));
				if (dialog != null)
					dialog.dispose();
			}
		});
	}

	/**
	 * The appliance is about to disconnect this session: the user is told, without blocking the
	 * session.
	 */
	public void handleDisconnectPending(int slot)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				m_mainController.showMessage(m_mainController.getResource("Sharing_DisconnectPending"));
			}
		});
	}

	protected void sendResponse(int slot, int status)
	{
		try
		{
			((AvspKvmSession) m_mainController.getKVMSession()).sendSharingResponse(slot, status);
		}
		catch (IOException e)
		{
			m_mainController.getLog().println(" Sharing response not sent: " + e.getMessage());
		}
	}
}
