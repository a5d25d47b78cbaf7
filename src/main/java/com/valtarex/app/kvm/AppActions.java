/*
 * Builds one instance of each of ten action classes, each given the same viewer controller, and
 * hands them out through getters. All instances are created once in the constructor, and every
 * getter returns the stored field, so callers asking for the same action get the same object each
 * time. Some getters expose the concrete action type, while the rest expose only the Swing Action
 * interface.
 */
package com.valtarex.app.kvm;

import com.valtarex.app.kvm.actions.CaptureToClipboardAction;
import com.valtarex.app.kvm.actions.CaptureToFileAction;
import com.valtarex.app.kvm.actions.FileExitAction;
import com.valtarex.app.kvm.actions.FullScreenAction;
import com.valtarex.app.kvm.actions.HelpAboutAction;
import com.valtarex.app.kvm.actions.HelpAction;
import com.valtarex.app.kvm.actions.NormalWindowAction;
import com.valtarex.app.kvm.actions.SessionOptionsAction;
import com.valtarex.app.kvm.actions.VideoRefreshAction;
import com.valtarex.app.kvm.actions.ViewFitAction;

import javax.swing.Action;

/**
 * Holds the set of application actions, all bound to one controller.
 */
public class AppActions
{
    /**
     * Assigned only in the constructor; protected and not final, so a subclass can read or
     * reassign them.
     */
    protected FileExitAction m_fileExitAction;
    protected CaptureToFileAction m_captureToFileAction;
    protected CaptureToClipboardAction m_captureToClipboardAction;
    protected VideoRefreshAction m_videoRefreshAction;
    protected FullScreenAction m_fullScreenAction;
    protected NormalWindowAction m_normalWindowAction;
    protected ViewFitAction m_viewFitAction;
    protected SessionOptionsAction m_sessionOptionsAction;
    protected HelpAboutAction m_helpAboutAction;
    protected HelpAction m_helpAction;

    /**
     * Constructor.
     * 
     * @param defaultViewerController controller the actions operate on
     */
    public AppActions( DefaultViewerMainController defaultViewerController )
    {
        // Every action receives the same controller reference, so they all operate on one viewer;
        // the constructor passes it on without any null check.
        m_fileExitAction = new FileExitAction( defaultViewerController );
        m_captureToFileAction =
            new CaptureToFileAction( defaultViewerController );
        m_captureToClipboardAction =
            new CaptureToClipboardAction( defaultViewerController );
        m_videoRefreshAction =
            new VideoRefreshAction( defaultViewerController );
        m_fullScreenAction = new FullScreenAction( defaultViewerController );
        m_normalWindowAction =
            new NormalWindowAction( defaultViewerController );
        m_viewFitAction = new ViewFitAction( defaultViewerController );
        m_sessionOptionsAction =
            new SessionOptionsAction( defaultViewerController );
 
        m_helpAboutAction = new HelpAboutAction( defaultViewerController );
        m_helpAction = new HelpAction( defaultViewerController );
    }

    public CaptureToFileAction getCaptureToFileAction()
    {
        return m_captureToFileAction;
    }

    public CaptureToClipboardAction getCaptureToClipboardAction()
    {
        return m_captureToClipboardAction;
    }

    public VideoRefreshAction getVideoRefreshAction()
    {
        return m_videoRefreshAction;
    }

    public FullScreenAction getFullScreenAction()
    {
        return m_fullScreenAction;
    }

    public NormalWindowAction getNormalWindowAction()
    {
        return m_normalWindowAction;
    }

    public ViewFitAction getViewFitAction()
    {
        return m_viewFitAction;
    }

  

    /**
     * These four getters return only the Swing Action interface, so a caller needs a cast to reach
     * anything specific to these action classes.
     */
    public Action getFileExitAction()
    {
        return m_fileExitAction;
    }

    public Action getSessionOptionsAction()
    {
        return m_sessionOptionsAction;
    }

    public Action getHelpAboutAction()
    {
        return m_helpAboutAction;
    }

    public Action getHelpAction()
    {
        return m_helpAction;
    }
}
