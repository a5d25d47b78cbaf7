package com.valtarex.kvm.base.util;

/**
 * A debug log: lines are written only while the log is enabled.
 */
public interface LogAgentInterface
{
    public void println(String message);

    public void println(String context, String message);

    public void print(String fragment);

    public boolean isEnabled();

    public void setIsEnabled(boolean enabled);

    public void setEchoToConsole(boolean echo);
}
