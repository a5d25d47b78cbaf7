/*
 * Uses the base application actions but replaces the help action with a NuovaHelpAction.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.app.kvm.AppActions;
import com.valtarex.app.kvm.DefaultViewerMainController;

public class NuovaAppActions extends AppActions {

	 public NuovaAppActions(DefaultViewerMainController mainController)
	    {
	        super(mainController);
	        m_helpAction = new NuovaHelpAction(mainController);
	    }
}
