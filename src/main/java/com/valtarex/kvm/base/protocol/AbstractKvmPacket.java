package com.valtarex.kvm.base.protocol;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A <code>KvmPacket</code> made of a header and a payload. Values in them are big-endian.
 */
public abstract class AbstractKvmPacket implements KvmPacket
{
    /** The type of this packet. */
    protected int m_packetId;

    /** The header bytes, as last set by setData. */
    protected byte[] m_header;

    /** The payload bytes, as last set by setData. */
    protected byte[] m_payload;

    /** True from the time the packet is queued in a <code>PacketManager</code> until it is written. */
    protected volatile boolean m_sendPending = false;

    public int getPacketId()
    {
        return m_packetId;
    }

    /**
     * Sets the packet from received data; subclasses read their fields from it.
     *
     * @param header the packet header
     * @param payload the packet data
     * @param size the number of payload bytes to use
     */
    public void setData(byte[] header, byte[] payload, int size)
    {
        m_header = (header == null) ? null : header.clone();
        m_payload = new byte[size];
        System.arraycopy(payload, 0, m_payload, 0, size);
    }

    /**
     * @return the header bytes written first by writeTo
     */
    public byte[] getHeader()
    {
        return m_header;
    }

    /**
     * @return the payload bytes written after the header by writeTo
     */
    public byte[] getPayload()
    {
        return m_payload;
    }

    /**
     * Serialises the packet; <code>PacketManager</code> calls this to send it. Writes getHeader() and then getPayload();
     * either may be null. Subclasses may override it to write their own layout.
     *
     * @param out the stream to write to; the caller flushes it
     */
    public void writeTo(DataOutputStream out) throws IOException
    {
        byte[] header = getHeader();
        if (header != null)
            out.write(header);

        byte[] payload = getPayload();
        if (payload != null)
            out.write(payload);
    }

    /**
     * @return true while the packet waits in a <code>PacketManager</code> queue
     */
    public boolean isSendPending()
    {
        return m_sendPending;
    }

    public void setSendPending(boolean sendPending)
    {
        m_sendPending = sendPending;
    }

    /**
     * Reads a big-endian int.
     */
    public static int getInt(byte[] data, int offset)
    {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    /**
     * Reads a big-endian unsigned short.
     */
    public static int getShort(byte[] data, int offset)
    {
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }
}
