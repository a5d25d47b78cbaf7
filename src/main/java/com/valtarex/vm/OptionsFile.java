/*
 * Reads typed settings from a resource bundle that is loaded once, in the static initializer, when
 * the class is first used. Each getter returns the caller's default whenever the lookup or the
 * parse throws. That includes the case where the bundle failed to load and is still null.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

import java.util.ResourceBundle;

public class OptionsFile
{
	/**
	 * Stays null if loading fails; the getters' catch blocks then hand back their defaults.
	 */
	static ResourceBundle bundle=null;
	
	 static {
		try {
			Trace.logInfo(decode(""),decode(""));
			bundle = ResourceBundle.getBundle(decode(""));
			Trace.logInfo(decode(""),decode(""));
		} catch (Exception ex) {
			Trace.logError(decode(""),decode(""));
		}
	 }

	 static public String getString(String name, String defaultValue) {
			String value = defaultValue;
			try {
				value = bundle.getString(name);
			} catch (Exception ex) {
				Trace.logInfo(decode(""),decode(""));
			}
			return value;
	 }

	 static public boolean getBoolean(String name, boolean defaultValue) {
			boolean value = defaultValue;
			try {
				// Boolean.valueOf yields true only for "true" in any letter case; any other
				// present value gives false, not the default.
				value = Boolean.valueOf(bundle.getString(name)).booleanValue();
			} catch (Exception ex) {
				Trace.logInfo(decode(""),decode(""));
			}
			return value;
	 }

	 static public int getInteger(String name, int defaultValue) {
			int number = defaultValue;
			try {
				// Text that isn't a plain decimal int, such as "12 " with a space, throws
				// NumberFormatException and yields the default.
				number = Integer.parseInt(bundle.getString(name));
			} catch (Exception ex) {
				Trace.logInfo(decode(""),decode(""));
			}
			return number;
	}

    private static String decode(String str)
    {
        char temp[] = str.toCharArray();
        int len = temp.length;
        for(int i = 0; i < len; i++)
            temp[i] = (char)(temp[i] ^ "B$UHK".charAt(i % "B$UHK".length()));

        return new String(temp);
    }

}
