package com.valtarex.kvm.aspeed.jpg;

import com.valtarex.kvm.base.PacketDecoder;

/**
 * Decoder for a video format no packet of this viewer carries: it decodes nothing.
 */
public class ASpeedDecoder extends PacketDecoder
{
    /**
     * @return -4, the packet is used up
     */
    public int nextStep()
    {
        return -4;
    }

    public int getBytesPerPixel()
    {
        return 4;
    }
}
