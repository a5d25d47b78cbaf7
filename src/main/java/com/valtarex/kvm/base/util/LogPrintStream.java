package com.valtarex.kvm.base.util;

/**
 * Hands out the program's one log, so the sessions log where the application does.
 */
public class LogPrintStream
{
    public static LogAgentInterface getDefaultInstance()
    {
        return DefaultLogAgent.getInstance();
    }
}
