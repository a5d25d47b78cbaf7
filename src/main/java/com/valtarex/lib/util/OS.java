package com.valtarex.lib.util;

/**
 * Tells which operating system the program runs on, from the "os.name" system property.
 */
public class OS
{
	private static String name()
	{
		return System.getProperty("os.name", "").toLowerCase();
	}

	public static boolean isWindows()
	{
		return name().startsWith("windows");
	}

	public static boolean isLinux()
	{
		return name().startsWith("linux");
	}

	public static boolean isSolaris()
	{
		return name().startsWith("sunos") || name().startsWith("solaris");
	}

	public static boolean isMacIntosh()
	{
		return name().startsWith("mac");
	}
}
