package com.valtarex.lib.gui;

import com.valtarex.app.util.LaunchBrowser;
import com.valtarex.lib.debug.Trace;

import java.util.prefs.Preferences;

/**
 * Shows a help page in the browser the viewer's BrowserPath preference names, with the
 * BrowserArgs preference as its arguments and $url in them replaced by the page.
 */
public class LaunchBrowserHelp
{
	static final String TRACE_CONTEXT = "Help";

	public static void showPage(String url) throws Exception
	{
		Preferences prefs = Preferences.userRoot().node("com/valtarex/app/kvm");
		Trace.logInfo(TRACE_CONTEXT, "Showing help page " + url);
		LaunchBrowser.showUrl(prefs.get("BrowserPath", "firefox"), prefs.get("BrowserArgs", "$url"), url);
	}
}
