/*
 * Builds a menu action that reuses CaptureToFileAction.captureVideo, so the clipboard gets the
 * same picture as a saved file, and places that image on the system clipboard.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.kvm.DefaultViewerMainController;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Puts the picture of the video panel in view on the system clipboard.
 */
public class CaptureToClipboardAction extends AbstractAction
{
    DefaultViewerMainController m_mainController;

    public CaptureToClipboardAction(DefaultViewerMainController mainController)
    {
        super(mainController.getAppResourceManager().getString("MainMenu_File_CaptureToClipboard"));

        m_mainController = mainController;
    }

    public void actionPerformed(ActionEvent ae)
    {
        // The null owner means no callback arrives when another program replaces the clipboard
        // contents.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
            new TransferableVideo(CaptureToFileAction.captureVideo(m_mainController)), null);
    }
}
