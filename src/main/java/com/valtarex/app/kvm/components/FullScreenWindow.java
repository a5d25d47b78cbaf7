package com.valtarex.app.kvm.components;

import com.valtarex.app.kvm.DefaultViewerMainController;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * The full-screen viewer: an undecorated frame holding the full-screen video panel. The
 * controller sizes it to the screen when full-screen mode is turned on.
 */
public class FullScreenWindow extends JFrame
{
    protected DefaultViewerMainController m_controller;
    protected JScrollPane m_scrollPane;

    public FullScreenWindow(DefaultViewerMainController controller)
    {
        m_controller = controller;
        setTitle(m_controller.getStringProperty("TITLE", m_controller.getStringProperty("HOST", "")));
        setUndecorated(true);

        m_scrollPane = new JScrollPane(m_controller.getFullScreenVideoPanel().getComponent());
        getContentPane().add(m_scrollPane, BorderLayout.CENTER);
    }
}
