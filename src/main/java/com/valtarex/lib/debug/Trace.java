package com.valtarex.lib.debug;

import com.valtarex.kvm.base.util.DefaultLogAgent;
import com.valtarex.kvm.base.util.LogAgentInterface;

/**
 * Static trace calls of the library code; each line goes to the default log agent,
 * so tracing follows the application's debug switch.
 */
public class Trace
{
	public static void logInfo(String context, String message)
	{
		DefaultLogAgent.getInstance().println(context, message);
	}

	public static void logError(String context, String message)
	{
		DefaultLogAgent.getInstance().println(context, "ERROR: " + message);
	}

	public static void logError(String context, String message, Throwable t)
	{
		LogAgentInterface log = DefaultLogAgent.getInstance();
		log.println(context, "ERROR: " + message + " (" + t + ")");
	}
}
