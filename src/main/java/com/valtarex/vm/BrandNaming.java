package com.valtarex.vm;

import java.lang.reflect.Method;
import java.util.ResourceBundle;

public class BrandNaming
{
	static final ResourceBundle resources = ResourceBundle.getBundle(zkmToString(""));

	/**
	 * Get the brand name used for the console application, looked up through a
	 * static method of a class found by reflection, or from the resource
	 * bundle if that fails.
	 * 
	 * @param localize
	 *            passed on to the lookup method.
	 * @return the brand name.
	 */
	public static String getDsrIqName(boolean localize)
	{
		String result = "";

		try {
			final Class[] parameters = { Boolean.TYPE };

			Class c = Class.forName(zkmToString(""));
			Method method = c.getMethod(zkmToString(""), parameters);

			Object passBoolean = new Boolean(localize);
			result = (String) method.invoke(null, passBoolean);
		} catch (Exception e) {
			result = resources.getString(zkmToString(""));
		}

		return result;
	}

	/**
	 * Get the server name.
	 * 
	 * @param localize
	 *            passed on to the lookup method.
	 */
	public static String getServerName(boolean localize)
	{
		String result = null;

		try {
			final Class[] parameters = { Boolean.TYPE };

			Class c = Class.forName(zkmToString(""));
			Method method = c.getMethod(zkmToString(""), parameters);

			Object passBoolean = new Boolean(localize);
			result = (String) method.invoke(null, passBoolean);
		} catch (Exception e) {
			result = resources.getString(zkmToString(""));
		}

		return result;
	}

	/**
	 * Get the appliance application name.
	 * 
	 * @param localize
	 *            passed on to the lookup method.
	 */
	public static String getApplianceName(boolean localize)
	{
		String result = null;

		try {
			final Class[] parameters = { Boolean.TYPE };

			Class c = Class.forName(zkmToString(""));
			Method method = c.getMethod(zkmToString(""),
					parameters);

			Object passBoolean = new Boolean(localize);
			result = (String) method.invoke(null, passBoolean);
		} catch (Exception e) {
			result = resources.getString(zkmToString(""));
		}

		return result;
	}

	// Decodes an obfuscated string literal
	private static String zkmToString(String s)
	{
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 28;
					break;
				case 1:
					key = 65;
					break;
				case 2:
					key = 11;
					break;
				case 3:
					key = 118;
					break;
				default:
					key = 81;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
