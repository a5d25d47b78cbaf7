package com.valtarex.kvm.base;

import com.valtarex.kvm.base.util.ComponentLog;

import java.io.IOException;

/**
 * Decodes the current packet of its decoder session into the video model, one step at a time.
 */
public interface VideoDecoder
{
    public void setComponentLog(ComponentLog componentLog);

    public void setVideoDecoderSession(VideoDecoderSession decoderSession);

    public void setVideoModel(VideoModel model);

    public VideoModel getVideoModel();

    public void setDebugEnabled(boolean debugEnabled);

    /**
     * Decodes the next step.
     *
     * @return the number of pixels decoded, -4 when the current packet is used up, -1 on an error the decoder cannot go on from
     */
    public int nextStep() throws IOException;

    public int getBytesPerPixel();

    public void setupForNewPacket(VideoPacket packet, boolean startOfFramePending, boolean fullFrame);
}
