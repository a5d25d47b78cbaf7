/*
 * Runs the dialog shown while the viewer connects. showDialog creates the ProgressDialog once,
 * parented to whichever frame the main controller currently shows, and reuses it on later calls.
 * closeDialog disposes it, so the next showDialog builds a new one. Closing the window goes
 * through the same cancel path as the cancel action, which hides the view and ends the process
 * with code 0.
 */
package com.valtarex.app.kvm;

import com.valtarex.app.AppResourceManager;
import com.valtarex.app.DialogController;
import com.valtarex.app.kvm.components.ProgressDialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Controls the progress dialog shown while connecting to the server.
 * Cancelling or closing the dialog exits the application.
 */
public class ProgressDialogController extends DialogController
{
    public static final String PROGRESS_DIALOG_MESSAGE = "PROGRESS_DIALOG_MESSAGE";

    protected DefaultViewerMainController m_mainController;

    public DialogWindowListener m_windowListener = new DialogWindowListener();

    public ProgressDialogController(
        DefaultViewerMainController mainController)
    {
        super("ProgressDialogController", mainController);
        m_mainController = mainController;
    }

    public AppResourceManager getAppResourceManager()
    {
        return m_mainController.getAppResourceManager();
    }

    public void showDialog()
    {
        if (m_view == null)
        {
            // The window listener is attached only when the dialog is created, so repeated
            // showDialog calls don't register it twice.
            setView(new ProgressDialog(this, m_mainController.getMainFrame()));
            ((JDialog) m_view).addWindowListener(m_windowListener);
        }

        // Centering happens only while the dialog is hidden, so a dialog already on screen keeps
        // its place; toFront still runs on every call.
        if (!m_view.isVisible())
        {
            ((JDialog) m_view).setLocationRelativeTo(m_mainController.getMainFrame());
            m_view.setVisible(true);
        }
        ((JDialog) m_view).toFront();
    }

    /**
     * Dropping the view makes the next showDialog build a fresh dialog; the old one is disposed
     * and stops listening to this controller.
     */
    public void closeDialog()
    {
        if (m_view != null)
        {
            removePropertyChangeListener((ProgressDialog) m_view);
            ((JDialog) m_view).dispose();
            m_view = null;
        }
    }

    public void performCancelAction()
    {
        m_mainController.getLog().println(" Startup canceled.");
        // The view is hidden first so the dialog disappears before exitApp calls System.exit.
        m_view.setVisible(false);
        m_mainController.exitApp(0);
    }

    class DialogWindowListener extends WindowAdapter
    {

        public void windowClosing(WindowEvent e)
        {
            m_mainController.getLog().println(" progress dialog window is closing.");
            performCancelAction();
        }
    }

}
