package com.valtarex.kvm.base.protocol;

/**
 * A packet sent to or received from a KVM target.
 */
public interface KvmPacket
{
    public int getPacketId();

    public String getDisplayString();

    public int getTotalLength();
}
