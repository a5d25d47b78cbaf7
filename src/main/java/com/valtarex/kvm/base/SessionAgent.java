package com.valtarex.kvm.base;

import com.valtarex.kvm.base.protocol.KvmPacket;

/**
 * Sees every packet a session receives, for example to record it. A null packet marks the end of the stream.
 */
public interface SessionAgent
{
    public void processPacket(KvmPacket packet);
}
