package com.valtarex.kvm.base;

/**
 * A packet of encoded video data queued for the decoders.
 */
public interface VideoPacket
{
    public int getVideoDataLength();
}
