package com.valtarex.kvm.dvc7;

import com.valtarex.kvm.base.VideoPacket;
import com.valtarex.kvm.base.protocol.AbstractKvmPacket;

public class DVCCapturePacket extends AbstractKvmPacket implements VideoPacket, DVCVideoPacket
{
    public static final int HEADER_LENGTH = 16;

    public static final int DVC15 = 0;
    public static final int DVC7 = 1;
    public static final int DVC7_GREY = 2;

    int m_videoDataLength;

    byte[] m_videoData;

    int m_height;
    int m_width;

    boolean m_isBOF;
    boolean m_isEOF;

    protected boolean m_isReference;
    protected int m_captureTime;
    protected int m_dataType = DVC15;

    private byte[] magic = new byte[4];

    protected static byte[] MAGIC =
    { (byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF };

    /**
     * Constructor for the packet
     */
    public DVCCapturePacket()
    {
    }

    /**
     * Sets the amount of time spent capturing the screen
     * 
     * @param ct
     *            the time alloted
     */
    public void setCaptureTime(int ct)
    {
        m_captureTime = ct;
    }

    /**
     * Set the width of the screen data
     * 
     * @param width
     *            the width to set
     */
    public void setWidth(int width)
    {
        m_width = width;
    }

    /**
     * Set the height of the screen data
     * 
     * @param height
     *            the height to set
     */
    public void setHeight(int height)
    {
        m_height = height;
    }

    /**
     * Set if this is the beginning of a screen frame
     * 
     * @param isBOF
     *            true if is the beginning of a frame
     */
    public void setIsBOF(boolean isBOF)
    {
        m_isBOF = isBOF;
    }

    /**
     * Sets if this is the end of the frame
     * 
     * @param isEOF
     *            set to true if this is the end of the frame
     */
    public void setIsEOF(boolean isEOF)
    {
        m_isEOF = isEOF;
    }

    /**
     * Returns the capture time
     * 
     * @return the capture time
     */
    public int getCaptureTime()
    {
        return (m_captureTime);
    }

    /**
     * Return the width of the screen data
     * 
     * @return the width of the screen
     */
    public int getWidth()
    {
        return (m_width);
    }

    /**
     * Return the height of the screen data
     * 
     * @return the height of the screen
     */
    public int getHeight()
    {
        return (m_height);
    }

    /**
     * Checks to see if this is the beginning of the frame
     * 
     * @return true if this is the beginning of the frame
     */
    public boolean getIsBOF()
    {
        return (m_isBOF);
    }

    /**
     * Checks to see if this is the end of the frame
     * 
     * @return true if this is the end of the frame
     */
    public boolean getIsEOF()
    {
        return (m_isEOF);
    }

    /**
     * Returns the type of the video data
     * 
     * @return DVC15, DVC7 or DVC7_GREY
     */
    public int getDataType()
    {
        return (m_dataType);
    }

    /**
     * Set the screen data for this packet. The data is the encoded screen information. This data must be decoded before it can be
     * displayed
     * 
     * @param data
     *            the screen data
     * @param offset
     *            the offset in data
     * @param length
     *            the length of data
     */
    public void setVideoData(byte[] data, int offset, int length)
    {
        if ((m_videoData == null) || (m_videoData.length < length))
        {
            m_videoData = new byte[length];
        }

        m_videoDataLength = length;
        System.arraycopy(data, offset, m_videoData, 0, length);
    }

    /**
     * sets the encoded screen data
     * 
     * @param header
     *            the data header
     * @param payload
     *            the data payload
     */
    public void setData(byte[] header, byte[] payload)
    {
        setData(header, payload, payload.length);
    }

    /**
     * set the encoded data for this packet
     * 
     * @param header
     *            the packet header
     * @param payload
     *            the packet data
     * @param size
     *            the size of the payload to be used
     */
    @Override
    public void setData(byte[] header, byte[] payload, int size)
    {
        setVideoData(payload, 0, size);

        m_captureTime = getInt(header, 4);
        m_width = getShort(header, 8);
        m_height = getShort(header, 10);

        byte flagByte = header[12];

        m_isBOF = (flagByte & 0x01) > 0;
        m_isEOF = (flagByte & 0x02) > 0;
        m_isReference = (flagByte & 0x04) > 0;
        m_dataType = header[13];
    }

    /**
     * Retrieves the header information
     * 
     * @return the header
     */
    public byte[] getHeader()
    {
        return (new byte[5 + HEADER_LENGTH - 1]);
    }

    public byte[] getPayload()
    {
        return null;
    }

    /**
     * Returns the data associated with this packet
     * 
     * @return the data
     */
    public byte[] getVideoData()
    {
        return (m_videoData);
    }

    public int getVideoDataLength()
    {
        return (m_videoDataLength);
    }

    public String getDisplayString()
    {
        return ("Video Capture Packet");
    }

    public int getPacketLength()
    {
        return m_videoDataLength + 4 + HEADER_LENGTH;
    }

    public int getTotalLength()
    {
        return (getPacketLength());
    }

    /**
     * get the header length of this packet
     * 
     * @return the header length
     */
    public int getHEADER_LENGTH()
    {
        return (HEADER_LENGTH);
    }
}
