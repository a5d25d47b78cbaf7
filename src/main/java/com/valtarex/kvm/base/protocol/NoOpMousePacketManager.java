package com.valtarex.kvm.base.protocol;

/**
 * A <code>MousePacketManager</code> used before a connection exists: it starts no thread and drops every packet.
 */
public class NoOpMousePacketManager extends MousePacketManager
{
    public NoOpMousePacketManager()
    {
    }

    public void sendRequest(KvmPacket packet)
    {
    }

    public void stopThread()
    {
    }
}
