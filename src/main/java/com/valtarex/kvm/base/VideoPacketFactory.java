package com.valtarex.kvm.base;

/**
 * Hands out video packets and takes them back once the decoders are done with them.
 */
public interface VideoPacketFactory
{
    public VideoPacket newVideoPacket(Class packetClass);

    public void videoPacketReleased(VideoPacket packet);
}
