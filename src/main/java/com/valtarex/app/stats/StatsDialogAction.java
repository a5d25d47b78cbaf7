/*
 * Menu action that opens the connection statistics dialog, creating its controller on first use
 * and reusing it so later clicks show the same dialog again.
 */
package com.valtarex.app.stats;

import com.valtarex.app.kvm.DefaultViewerMainController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class StatsDialogAction extends AbstractAction
{
    DefaultViewerMainController m_mainController;
    protected StatsDialogController m_dialogController;

    public StatsDialogAction(DefaultViewerMainController mainController)
    {
        super(mainController.getResource("MenuItem_StatsDialog"));
        m_mainController = mainController;
    }

    public
    void actionPerformed( ActionEvent evt )
    {
        // Lazy creation keeps one controller per action for its lifetime.
        if( m_dialogController == null )
        {
            m_dialogController = new StatsDialogController(m_mainController);
        }
        m_dialogController.showDialog();
    }
}
