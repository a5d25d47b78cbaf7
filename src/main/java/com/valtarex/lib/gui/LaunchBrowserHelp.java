package com.valtarex.lib.gui;

import com.valtarex.app.util.LaunchBrowser;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.prefs.Preferences;

/**
 * Shows a help page in the browser the viewer's BrowserPath preference names, with the
 * BrowserArgs preference as its arguments and $url in them replaced by the page.
 */
public class LaunchBrowserHelp
{
	static final String TRACE_CONTEXT = "Help";

	/**
	 * @param url the address of the page, or the path of a page on the class path
	 */
	public static void showPage(String url) throws Exception
	{
		Preferences prefs = Preferences.userRoot().node("com/valtarex/app/kvm");
		URL page = LaunchBrowserHelp.class.getClassLoader().getResource(url);
		if (page != null)
		{
			url = fileUrl(page);
		}
		Trace.logInfo(TRACE_CONTEXT, "Showing help page " + url);
		LaunchBrowser.showUrl(prefs.get("BrowserPath", "firefox"), prefs.get("BrowserArgs", "$url"), url);
	}

	/**
	 * @return a file: URL of the page; a page inside a jar is copied to a temporary file first
	 */
	static String fileUrl(URL page) throws IOException
	{
		if ("file".equals(page.getProtocol()))
		{
			return page.toString();
		}
		File file = File.createTempFile("help", page.getPath().substring(page.getPath().lastIndexOf('/') + 1));
		file.deleteOnExit();
		InputStream in = page.openStream();
		try
		{
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		finally
		{
			in.close();
		}
		return file.toURI().toString();
	}
}
