package com.valtarex.app.kvm;

import com.valtarex.kvm.base.util.DefaultLogAgent;

/**
 * Static shortcuts for writing to the default log agent.
 */

public class Log
{

    /**
     * Both methods forward to the DefaultLogAgent instance, which is fetched on each call.
     */
    public static void println(String message)
    {
        DefaultLogAgent.getInstance().println(message);
    }

    public static void print(String fragment)
    {
        DefaultLogAgent.getInstance().print(fragment);
    }
}
