package com.valtarex.kvm.dvc7;

import com.valtarex.kvm.base.PacketDecoder;
import com.valtarex.kvm.base.VideoDecoderSession;
import com.valtarex.kvm.base.VideoPacket;

import java.io.IOException;

/**
 * Base of the DVC decoders. Each step reads one command of the current packet's DVC command stream and drives the
 * video model with it: no copy, copy left, copy above, make pixel or pixel sequence. A run length may be spread over
 * several bytes of the same command and is only finished when another command arrives or at the end of the frame, so
 * runs can cross packets. Subclasses turn the make pixel command into a colour.
 */
public abstract class DvcDecoder extends PacketDecoder
{
    static final int NC = 0x00; // no copy
    static final int CL = 0x20; // copy left
    static final int CA = 0x40; // copy above
    static final int MS = 0x60; // pixel sequence
    static final int CMD_MASK = 0xE0; // command bits
    static final int RC_MASK = 0x1F; // run count bits
    static final int RC_SIZE = 5;

    /** Maps a make pixel value to an ARGB pixel. */
    protected int[] m_colorMap;

    /** The session that supplies the packets. */
    protected VideoDecoderSession m_videoDecoderSession;

    /** The packet being decoded, null when it is used up. */
    protected DVCVideoPacket m_currentDVCPacket;

    /** The command stream of the current packet. */
    protected byte[] m_packetData;

    /** The number of bytes of the current packet read so far. */
    protected int m_bytesRead;

    protected int m_pixelCount;

    protected int m_framePixelCount;

    protected boolean m_debugEnabled;

    protected String m_lastStepDescription;

    protected int m_stepCount;

    /** The command of the last command byte. */
    protected int m_commandType = MS;

    /** True while a run is being collected. */
    protected boolean m_repeatFlag;

    protected int m_countRepeats;

    protected int m_repeatCountAccumulator;

    /** True while a pixel sequence goes on with further bytes of 7 pixels each. */
    protected boolean m_msFlag;

    /** The last two colours made: [0] the latest, [1] the one before. */
    protected int[] m_lastColors = new int[2];

    /**
     * Turns a make pixel command into a pixel of the model.
     * 
     * @param c
     *            the command byte
     */
    abstract void processMPCommand(int c);

    /**
     * Returns the number of pixels of a run.
     * 
     * @param i
     *            the run count collected from the command bytes
     * @return the run length
     */
    int getRunLength(int i)
    {
        return i + 2;
    }

    /**
     * Takes the pixel just made as the latest of the two colours a pixel sequence picks from.
     */
    void updateLastTwoColorsForMP()
    {
        int pixel = m_model.getPixelAt(m_model.getPointerIndex() - 1);

        if (pixel != m_lastColors[0])
        {
            m_lastColors[1] = m_lastColors[0];
            m_lastColors[0] = pixel;
        }
    }

    @Override
    public void setVideoDecoderSession(VideoDecoderSession decoderSession)
    {
        m_videoDecoderSession = decoderSession;
    }

    @Override
    public void setDebugEnabled(boolean debugEnabled)
    {
        m_debugEnabled = debugEnabled;
    }

    /**
     * Takes the packet to decode next and sets the video size from it.
     */
    @Override
    public void setupForNewPacket(VideoPacket packet, boolean startOfFramePending, boolean fullFrame)
    {
        super.setupForNewPacket(packet, startOfFramePending, fullFrame);

        if (packet instanceof DVCVideoPacket)
        {
            m_currentDVCPacket = (DVCVideoPacket) packet;
            m_packetData = m_currentDVCPacket.getVideoData();
            m_bytesRead = 0;
            m_model.setVideoSize(m_currentDVCPacket.getWidth(), m_currentDVCPacket.getHeight());
        }
        else
        {
            m_currentDVCPacket = null;
        }
    }

    /**
     * Decodes the next command of the current packet.
     * 
     * @return the number of pixels decoded, or -4 when the packet is used up
     */
    public int nextStep() throws IOException
    {
        if (m_currentDVCPacket == null)
        {
            return -4;
        }

        if (m_startOfFramePending)
        {
            startFrame();
        }

        if (m_bytesRead >= m_currentDVCPacket.getVideoDataLength())
        {
            if (m_currentDVCPacket.getIsEOF())
            {
                completeFrame();
            }

            m_currentDVCPacket = null;
            return -4;
        }

        m_stepCount++;

        int c = m_packetData[m_bytesRead++] & 0xFF;

        if (m_msFlag)
        {
            // 7 more pixels; bit 7 tells that another byte follows
            m_msFlag = (c & 0x80) != 0;
            return processPixelSequence(c, 7);
        }

        int command = c & CMD_MASK;
        int pixels = 0;

        if (m_repeatFlag)
        {
            if (command == m_commandType)
            {
                // the next 5 bits of the run count
                m_countRepeats++;
                m_repeatCountAccumulator |= (c & RC_MASK) << (m_countRepeats * RC_SIZE);
                return 0;
            }

            // another command ends the run
            pixels = processRunLengthCommand();
        }

        m_commandType = command;

        switch (command)
        {
            case NC:
            case CL:
            case CA:
                m_repeatCountAccumulator = c & RC_MASK;
                m_countRepeats = 0;
                m_repeatFlag = true;
                break;

            case MS:
                m_msFlag = (c & 0x10) != 0;
                pixels += processPixelSequence(c, 4);
                break;

            default:
                // bit 7 set: make pixel
                processMPCommand(c);
                pixels++;
                break;
        }

        return pixels;
    }

    /**
     * Starts a new frame at the top left of the model.
     */
    void startFrame()
    {
        m_startOfFramePending = false;
        m_commandType = MS;
        m_repeatFlag = false;
        m_countRepeats = 0;
        m_msFlag = false;
        m_framePixelCount = 0;

        m_model.setPointerIndex(0);
        m_model.fireNewFrameAction();
    }

    /**
     * Finishes the last run of the frame, completes the frame and tells the listeners of the updated region.
     */
    void completeFrame()
    {
        if (m_repeatFlag)
        {
            processRunLengthCommand();
        }

        m_msFlag = false;

        m_model.fireFrameCompleteAction();
        m_model.fireVideoRegionUpdated();
    }

    /**
     * Carries out the run collected so far.
     * 
     * @return the run length
     */
    int processRunLengthCommand()
    {
        int run = getRunLength(m_repeatCountAccumulator);
        int position = m_model.getPointerIndex();
        String name;

        switch (m_commandType)
        {
            case NC:
                // keeps the pixels of the previous frame
                m_model.setPointerIndex(position + run);
                name = "No Copy";
                break;

            case CL:
                m_model.copyPixels(position - 1, run);
                name = "Copy Left";
                break;

            default:
                m_model.copyPixels(position - m_model.getPixelArrayWidth(), run);
                name = "Copy Above";
                break;
        }

        m_repeatFlag = false;
        m_countRepeats = 0;
        m_pixelCount += run;
        m_framePixelCount += run;

        if (m_debugEnabled)
        {
            m_lastStepDescription = "" + m_stepCount + ") " + name + " (" + run + ")";
        }

        return run;
    }

    /**
     * Makes pixels of the last two colours, one bit each, highest bit first: a clear bit takes the latest colour, a set
     * bit the one before.
     * 
     * @param c
     *            the command byte
     * @param count
     *            the number of pixels in its low bits
     * @return count
     */
    int processPixelSequence(int c, int count)
    {
        for (int mask = 1 << (count - 1); mask != 0; mask >>= 1)
        {
            m_model.setPixel(m_lastColors[(c & mask) != 0 ? 1 : 0]);
        }

        m_pixelCount += count;
        m_framePixelCount += count;

        if (m_debugEnabled)
        {
            m_lastStepDescription = "" + m_stepCount + ") Pixel Sequence (" + count + ")";
        }

        return count;
    }
}
