package com.valtarex.kvm.base;

/**
 * Listens to the protocol messages of a session.
 */
public interface KVMProtocolListener
{
}
