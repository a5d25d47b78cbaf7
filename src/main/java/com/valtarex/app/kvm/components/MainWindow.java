package com.valtarex.app.kvm.components;

import com.valtarex.app.kvm.DefaultViewerMainController;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * The windowed viewer: the normal video panel in a scroll pane, titled with the TITLE property,
 * or with the host name when no title was given.
 */
public class MainWindow extends JFrame
{
    protected DefaultViewerMainController m_controller;
    protected JScrollPane m_scrollPane;

    public MainWindow(DefaultViewerMainController controller)
    {
        m_controller = controller;
        setTitle(m_controller.getStringProperty("TITLE", m_controller.getStringProperty("HOST", "")));

        m_scrollPane = new JScrollPane(m_controller.getNormalVideoPanel().getComponent());
        getContentPane().add(m_scrollPane, BorderLayout.CENTER);
    }
}
