/*
 * Opens help by launching a browser at a configured URL. The URL, the browser path and the browser
 * arguments all come from controller string properties. Failures are logged rather than thrown.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.AppResourceManager;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.util.LaunchBrowser;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class HelpAction extends AbstractAction
{
    protected DefaultViewerMainController m_mainController;

    public HelpAction(DefaultViewerMainController mainController)
    {
        // The label comes from a resource key, not from a menu-specific key like the other actions
        // use.
        super(mainController.getAppResourceManager().getString("IDFF_CONTENTS_INDEX_"));
       
        m_mainController = mainController;
    }

    public void actionPerformed(ActionEvent ae)
    {
        // Launch the browser at the help url
        String helpURL = m_mainController.getStringProperty("HELP_URL");
        String browserPath = m_mainController.getStringProperty("BrowserPath");
        String browserArgs = m_mainController.getStringProperty("BrowserArgs");

        // All three settings must be non-null, and a null in any one means nothing is launched.
        if ((helpURL != null) && (browserPath != null) && (browserArgs != null))
        {
            // Any exception from the launch is caught and only its message is logged, so the
            // action never propagates an error to the caller.
            try
            {
                LaunchBrowser.showUrl(browserPath, browserArgs, helpURL);
            }
            catch (Exception e)
            {
                m_mainController.getLog().println(
                        " Failed to lauch browser with exception: " + e.getMessage());
            }
        }
        else
        {
            // Only the first missing setting is reported, in the order URL, path, args; for
            // example, with both the URL and the path null, only the URL message is logged.
            if (helpURL == null)
            {
                m_mainController.getLog()
                                .println(" Help action invoked, but the URL has not been specified.");
            }
            else if (browserPath == null)
            {
                m_mainController.getLog()
                                .println(
                                        " Help action invoked, but the browser path has not been specified.");
            }
            else if (browserArgs == null)
            {
                m_mainController.getLog().println(
                        " Help action invoked, but the args parameters has not been specified.");
            }
        }
    }
 
}
