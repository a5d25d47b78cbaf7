package com.valtarex.lib.gui;

import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.StringTokenizer;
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
		String browserPath = prefs.get("BrowserPath", "firefox");
		String browserArgs = prefs.get("BrowserArgs", "$url");

		ArrayList<String> command = new ArrayList<String>();
		command.add(browserPath);
		StringTokenizer st = new StringTokenizer(browserArgs);
		while (st.hasMoreTokens())
		{
			command.add(st.nextToken().replace("$url", url));
		}
		Trace.logInfo(TRACE_CONTEXT, "Launching browser: " + command);
		new ProcessBuilder(command).start();
	}
}
