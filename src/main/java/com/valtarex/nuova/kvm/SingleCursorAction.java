package com.valtarex.nuova.kvm;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.util.USBKeyCap;
import com.valtarex.kvm.nativekeyboard.SingleCursorMouseSupport;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that turns single-cursor mode on or off on the mouse supports of both views and
 * shows the exit key hint in the main frame title while it is on.
 */
public class SingleCursorAction extends AbstractAction
{
	DefaultViewerMainController m_mainController;
	protected boolean m_enabled = false;
	
	public SingleCursorAction(DefaultViewerMainController main)
	{
		super(main.getResource("MenuItem_SingleCursor"));
		m_mainController = main;

	}

	/**
	 * Both mouse supports must be SingleCursorMouseSupport, as the factory supplies unless
	 * "playurl" is set; otherwise the casts throw.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		// The exit key leaves the mode in the mouse support, so the mode is read from the shown view's.
		m_enabled = ((SingleCursorMouseSupport)(m_mainController.isFullScreenMode()
			? m_mainController.getFullScreenViewMouseSupport() : m_mainController.getNormalViewMouseSupport())).isEnabled();
		((SingleCursorMouseSupport)m_mainController.getNormalViewMouseSupport()).setEnabled(!m_enabled); 
		((SingleCursorMouseSupport)m_mainController.getFullScreenViewMouseSupport()).setEnabled(!m_enabled);
		String mTitle = m_mainController.getMainFrame().getTitle();
		String keyStr =  USBKeyCap.keyCodeToName((Integer)m_mainController.getKVMSession().getProperty("singleCursorTerminationKey"));
		String mainWindowTitle = m_mainController.getResource("MainWindow_Single_Cursor_Title");
		// Entering the mode appends the hint only when the title does not already contain it, so
		// repeated use does not stack it; the mouse support puts the title back on leaving the mode.
		if (!m_enabled && mTitle.indexOf(mainWindowTitle) < 0)
				m_mainController.getMainFrame().setTitle(mTitle + " " + mainWindowTitle + " " + keyStr  
				+ " " + m_mainController.getResource("MainWindow_Single_Cursor_Title_Exit"));
		m_enabled = !m_enabled;
	}

}
