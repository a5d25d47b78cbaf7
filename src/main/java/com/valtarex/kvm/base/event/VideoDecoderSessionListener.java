package com.valtarex.kvm.base.event;

import com.valtarex.kvm.base.VideoDecoder;
import com.valtarex.kvm.base.VideoDecoderSession;

/**
 * Notified of the state of a <code>VideoDecoderSession</code>.
 */
public interface VideoDecoderSessionListener
{
    public void sessionStateChanged(VideoDecoderSession session);

    public void newPacketRecieved(VideoDecoderSession session);

    /**
     * @param decoder the decoder that completed the steps; may be null
     */
    public void stepComplete(VideoDecoderSession session, VideoDecoder decoder);
}
