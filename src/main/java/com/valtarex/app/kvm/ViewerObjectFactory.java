/*
 * Declares the factory methods a main viewer controller uses to obtain its video panel, keyboard
 * and mouse support, main and full-screen windows, options and security dialogs, command-line
 * parser and application actions. Most creation methods receive the controller itself, so an
 * implementation can wire the created object back to it.
 */
package com.valtarex.app.kvm;

import com.valtarex.app.DialogController;
import com.valtarex.kvm.base.KeyboardSupport;
import com.valtarex.kvm.base.SwingMouseSupport;
import com.valtarex.kvm.base.VideoPanel;

import java.awt.Component;

import javax.swing.JFrame;

/**
 * An object factory for the DefaultViewerMainController
 * 
 */
public interface ViewerObjectFactory
{

    /**
     * clientName is passed as a plain string; the implementation decides how to use it.
     */
    public VideoPanel getDefaultVideoPanel(String clientName);

    public KeyboardSupport getKeyboardSupport(Object owner);

    public DialogController createOptionsDialog(DefaultViewerMainController mainController);

    /**
     * The drag pane is passed through so the mouse support can be tied to that component as well
     * as to the controller.
     */
    public SwingMouseSupport createMouseSupport(DefaultViewerMainController dvmc,
            Component windowDragPane);

    public JFrame createMainWindow(DefaultViewerMainController dvmc);

    public JFrame createFullScreenWindow(DefaultViewerMainController dvmc);

    public CommandLineParser newCommandLineParser();

    public AppActions createAppActions(DefaultViewerMainController mainController);

    public DialogController createSecurityDialog(DefaultViewerMainController mainController);

}
