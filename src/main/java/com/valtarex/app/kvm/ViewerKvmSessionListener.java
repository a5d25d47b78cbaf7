package com.valtarex.app.kvm;

import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.event.KvmSessionListenerAdapter;

import java.beans.PropertyChangeEvent;

import javax.swing.SwingUtilities;

/**
 * Joins the session to the viewer: the connection state goes to the progress dialog, a running
 * session closes the dialog and shows the main window; a failed login, the appliance's reason
 * for ending the session (DISCONNECT_REASON, 0 to 6) and a closed connection go to the
 * controller.
 */
public class ViewerKvmSessionListener extends KvmSessionListenerAdapter
{
    protected DefaultViewerMainController m_mainController;
    protected ProgressDialogController m_progressDialog;
    protected ViewerVideoDataListener m_videoDataListener;

    public ViewerKvmSessionListener(DefaultViewerMainController mainController)
    {
        m_mainController = mainController;
    }

    public void setProgressDialog(ProgressDialogController dialog)
    {
        m_progressDialog = dialog;
    }

    /**
     * SESSION_STATE: INITIALIZING, CONNECTING and CONNECTION_FAILED are shown in the progress
     * dialog; CONNECTION_LOGIN_FAILED calls the controller's loginFailedCallback on this thread,
     * which reads the session's LOGIN_REASON.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        if ("DISCONNECT_REASON".equals(evt.getPropertyName()) && (evt.getNewValue() instanceof Integer))
        {
            m_mainController.userDisconnectMessageReceived(((Integer) evt.getNewValue()).intValue());
            return;
        }
        if (!"SESSION_STATE".equals(evt.getPropertyName()))
        {
            return;
        }
        String state = String.valueOf(evt.getNewValue());
        if (state.equals("CONNECTION_LOGIN_FAILED"))
        {
            m_mainController.loginFailedCallback();
        }
        else if (state.equals("INITIALIZING") || state.equals("CONNECTING") || state.equals("CONNECTION_FAILED"))
        {
            if (m_progressDialog != null)
            {
                m_progressDialog.setViewProperty(ProgressDialogController.PROGRESS_DIALOG_MESSAGE,
                    m_mainController.getResource("ProgressDialog_" + state));
            }
        }
    }

    /**
     * Also makes the main window follow the video size from now on; the listener is added after
     * the video panels', so the window is packed after the panels took the new size.
     */
    public void sessionStarted(KvmSession session)
    {
        if (m_videoDataListener == null)
        {
            m_videoDataListener = new ViewerVideoDataListener(m_mainController);
            session.getVideoModel().addListener(m_videoDataListener);
        }
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                if (m_progressDialog != null)
                {
                    m_progressDialog.closeDialog();
                }
                m_mainController.showMainWindow();
            }
        });
    }

    public void connectionClosed(KvmSession session)
    {
        m_mainController.connectionClosed(session);
    }
}
