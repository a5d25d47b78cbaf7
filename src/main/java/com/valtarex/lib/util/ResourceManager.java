/*
 * Returns one cached ResourceManager per bundle name and requested locale, and resolves its bundle
 * through a chain of fallbacks. When the locale has no variant, the "avct" variant is added. Then
 * the full locale is tried, then the language alone, and finally English, each keeping that
 * variant. An attempt is accepted only if it yields a real bundle whose locale equals the one
 * asked for, though the English attempt is kept as it comes. Lookups of missing keys return a
 * visible marker string rather than throwing.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides a means search for and get standard JAVA ResorceBundles from within the classpath.
 * If the locale resource bundle cannot be found, the general language resource bundle is found.
 * If the language resource bundle cannot be found then the default (english) resources are
 * found. An empty resource bundle is supplied in cases where no resources can be found.
 *
 */
public class ResourceManager
{
	/**
	 * Entries are added on first request and never removed.
	 */
	private static HashMap m_Map = new HashMap();

	private String m_szName;

	private ResourceBundle m_rbResources;

	public static ResourceManager getManager(String szResources)
	{
		return getManager(szResources, Locale.getDefault());
	}

	public static ResourceManager getManager(String szResources, Locale lLocale)
	{
		// The key uses the locale as requested, before any variant is added, e.g. "msgs#fr_CA".
		String szKey = szResources + "#" + lLocale;
		ResourceManager rmResources = (ResourceManager)m_Map.get(szKey);
		if (rmResources == null)
		{
			rmResources = new ResourceManager(szResources, lLocale);
			m_Map.put(szKey, rmResources);
		}
		return rmResources;
	}

	private ResourceManager(String szResources, Locale lLocale)
	{
		m_szName = szResources;
		
		// without a variant, look for the "avct" resource variant
		if ("".equals(lLocale.getVariant()))
			lLocale = new Locale(lLocale.getLanguage(), lLocale.getCountry(), "avct");

		m_rbResources = null;
		try
		{
			m_rbResources = loadResources(szResources, lLocale);
			// getBundle may return a parent or default-locale bundle, so the exact locale
			// comparison rejects such fallbacks.
			if (!(m_rbResources instanceof EmptyResourceBundle)
			    && m_rbResources.getLocale().equals(lLocale))
				return;

			// Drops the country but keeps the variant, e.g. fr_CA_avct becomes fr__avct.
			lLocale = new Locale(lLocale.getLanguage(), "", lLocale.getVariant());
			m_rbResources = loadResources(szResources, lLocale);
			if (!(m_rbResources instanceof EmptyResourceBundle)
			    && m_rbResources.getLocale().equals(lLocale))
				return;

			// This last attempt is accepted even when it is an EmptyResourceBundle.
			lLocale = new Locale(Locale.ENGLISH.getLanguage(), "", lLocale.getVariant());
			m_rbResources = loadResources(szResources, lLocale);
		}
		finally
		{
			Trace.logInfo("ResourceManager", "ResourceManager for " + m_szName
			    + " will use " + m_rbResources.getLocale());
		}
	}

	private ResourceBundle loadResources(String szResources, Locale lLocale)
	{
		try
		{
			return ResourceBundle.getBundle(szResources, lLocale);
		}
		catch (MissingResourceException mre)
		{
		}
		// The empty bundle reports the requested locale, so only the instanceof test rejects it.
		return new EmptyResourceBundle(szResources, lLocale);
	}

	public String getString(String szResource)
	{
		try
		{
			return m_rbResources.getString(szResource);
		}
		catch (MissingResourceException mre)
		{
			Trace.logError("ResourceManager", m_szName + "{" + szResource + "}", mre);
		}
		// A missing key yields a marker such as ">>>>> title <<<<<".
		return ">>>>> " + szResource + " <<<<<";
	}

	public static void main(String[] args)
	{
		// usage exits with status 1, so args[0] is read only when present.
		if (args.length == 0)
			usage();

		String szResources = args[0];
		ResourceManager rmResources = ResourceManager.getManager(szResources);
		System.out.println("\n");
		System.out.println("ResourceManager(" + szResources + ")");
		System.out.println("Default Locale:  " + Locale.getDefault());
		System.out.println("Supported Locale:" + rmResources.m_rbResources.getLocale());
		System.out.println("----------------------------");
		for (int i = 1; i < args.length; i++)
			System.out.println(args[i] + " = " + "\"" + rmResources.getString(args[i]) + "\"");
		System.out.println("\n");
		System.exit(0);
	}

	private static void usage()
	{
		System.out.println("\njava [jvmargs] " + ResourceManager.class.getName()
		    + " bundlename [resource,...]\n");
		System.exit(1);
	}

	/**
	 * Has no entries, so every getString on it throws MissingResourceException and the manager
	 * returns its marker.
	 */
	private class EmptyResourceBundle extends ListResourceBundle
	{
		private String szName;

		private Locale locale;

		public EmptyResourceBundle(String szName, Locale locale)
		{
			this.szName = szName;
			this.locale = locale;
		}

		public Locale getLocale()
		{
			return locale;

		}

		public Object[][] getContents()
		{
			return new Object[][]
			{};
		}
	}
}
