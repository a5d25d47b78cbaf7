package com.valtarex.kvm.base;

import com.valtarex.kvm.base.event.VideoDecoderSessionListener;
import com.valtarex.kvm.base.util.ComponentLog;

/**
 * Drives the video decoders of a session with the video packets pushed to it.
 */
public interface VideoDecoderSession
{
    public void addDecoder(VideoDecoder decoder);

    public int getDecoderCount();

    public VideoDecoder getDecoderAt(int index);

    public VideoDecoder getActiveDecoder();

    public void startSession();

    public void pauseSession();

    public void resumeSession();

    public void stopSession();

    public boolean isRunning();

    public boolean isStopped();

    public void pushPacket(VideoPacket packet);

    /**
     * Releases the current packet and makes the next queued one current.
     */
    public void getNextPacket();

    public VideoPacket getCurrentVideoPacket();

    /**
     * Waits until the decoder has used up the queued packets, at most maxWaitTime ms (0 waits without limit).
     */
    public void waitForDecoderInputConsumed(int maxWaitTime);

    public void addStepCount(int steps);

    public void addFrameCount(int frames);

    public void notifyFrameBoundaryDetected();

    public void resetStats();

    public int getFrameCount();

    public int getPacketCount();

    public long getPixelCount();

    public long getDecodedByteCount();

    public long getEncodedByteCount();

    public int getDecodedStepCount();

    public void setComponentLog(ComponentLog componentLog);

    public ComponentLog getLog();

    public void addListener(VideoDecoderSessionListener listener);

    public void removeListener(VideoDecoderSessionListener listener);

    public void setDebugEnabled(boolean debugEnabled);

    public boolean isDebugEnabled();

    public KvmSession getKVMSession();
}
