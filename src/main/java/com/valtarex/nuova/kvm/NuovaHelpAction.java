package com.valtarex.nuova.kvm;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.actions.HelpAction;

/**
 * Help contents of the viewer: opens the HELP_URL page in the browser named by the BrowserPath
 * setting, as HelpAction does.
 */
public class NuovaHelpAction extends HelpAction
{
	public NuovaHelpAction(DefaultViewerMainController mainController)
	{
		super(mainController);
	}
}
