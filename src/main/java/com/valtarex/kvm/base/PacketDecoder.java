package com.valtarex.kvm.base;

import com.valtarex.kvm.base.util.ComponentLog;

import java.io.IOException;

/**
 * Base of the decoders that decode one video packet at a time into a video model. It is also a listener of the
 * model; the listener methods do nothing here.
 */
public abstract class PacketDecoder implements VideoDecoder, VideoDataListener
{
    /** The model decoded into. */
    protected VideoModel m_model;

    /** The packet being decoded. */
    protected VideoPacket m_currentPacket;

    /** True while a new frame is to start with the next packet. */
    protected boolean m_startOfFramePending;

    public void setComponentLog(ComponentLog componentLog)
    {
    }

    public void setVideoDecoderSession(VideoDecoderSession decoderSession)
    {
    }

    public void setVideoModel(VideoModel model)
    {
        m_model = model;
    }

    public VideoModel getVideoModel()
    {
        return m_model;
    }

    public void setDebugEnabled(boolean debugEnabled)
    {
    }

    public abstract int nextStep() throws IOException;

    public void setupForNewPacket(VideoPacket packet, boolean startOfFramePending, boolean fullFrame)
    {
        m_currentPacket = packet;
        m_startOfFramePending = startOfFramePending;
    }

    public void videoPropertyChanged()
    {
    }

    public void propertyChanged(String propertyName, Object oldValue, Object newValue)
    {
    }

    public void videoSizeChanged(int width, int height)
    {
    }

    public void newFrameAction()
    {
    }

    public void videoRegionUpdated(int x, int y, int width, int height)
    {
    }

    public void frameCompleteAction()
    {
    }
}
