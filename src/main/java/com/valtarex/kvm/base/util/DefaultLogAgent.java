/*
 * Serves one shared log whose enabled and echo flags both start false, so nothing prints until
 * each is set true by its setter. Output always goes to System.out, and the print methods lock the
 * agent so their calls do not interleave.
 */
package com.valtarex.kvm.base.util;

import java.io.PrintStream;

/**
 * The one log of the program. While enabled and echoing to the console it writes each line
 * to standard output; otherwise lines are dropped.
 */
public class DefaultLogAgent implements LogAgentInterface
{
    /**
     * Built when the class loads, so getInstance needs no locking.
     */
    private static final DefaultLogAgent s_instance = new DefaultLogAgent();

    private boolean m_enabled = false;
    private boolean m_echoToConsole = false;
    private PrintStream m_out = System.out;

    protected DefaultLogAgent()
    {
    }

    public static DefaultLogAgent getInstance()
    {
        return s_instance;
    }

    private boolean writing()
    {
        return m_enabled && m_echoToConsole;
    }

    public synchronized void println(String message)
    {
        if (writing())
            m_out.println(message);
    }

    /**
     * Example: context "Video" with message "ready" prints "Video: ready".
     */
    public synchronized void println(String context, String message)
    {
        if (writing())
            m_out.println(context + ": " + message);
    }

    public synchronized void print(String fragment)
    {
        if (writing())
            m_out.print(fragment);
    }

    public boolean isEnabled()
    {
        return m_enabled;
    }

    public void setIsEnabled(boolean enabled)
    {
        m_enabled = enabled;
    }

    public void setEchoToConsole(boolean echo)
    {
        m_echoToConsole = echo;
    }
}
