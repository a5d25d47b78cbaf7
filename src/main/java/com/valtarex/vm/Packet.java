package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

public abstract class Packet {
    protected DSData dsData;

    private int headerLength;
    private int lengthOffset;

    /**
     * size of the packet length field (size in bytes of the packet
     * length field) . This is either 2 or 4.
     */
    private int lengthSize;

    public Packet() {
        dsData = new DSData(10, 4);
        headerLength = 10;
        lengthOffset = 4;
        lengthSize = 4;
    }

    public Packet(int hdrlen, int lenoff, int lensize) {
        dsData = new DSData(hdrlen, lenoff);
        headerLength = hdrlen;
        lengthOffset = lenoff;
        lengthSize = lensize;
    }

    public Packet(DSData dsdata, int hdrlen, int lenoff, int lensize) {
        dsData = dsdata;
        headerLength = hdrlen;
        lengthOffset = lenoff;
        lengthSize = lensize;
    }

    public DSData getData() {
        return dsData;
    }

    public void setData(DSData data) {
        dsData = data;
    }

    public void setData(byte b, int offset) {
        byte dbuf[] = dsData.getData();

        dbuf[offset] = b;
    }

    /**
     * Takes over the DSData object of the given packet; the source packet
     * no longer references it afterwards.
     */
    protected void transferDataObject(Packet pkt) {
        dsData = pkt.dsData;

        /*
         * clear the pointer to the data object in the source 
         * packet
         */
        pkt.dsData = null;
    }


    public byte getData(int offset) {
        byte dbuf[] = dsData.getData();

        return dbuf[offset];
    }

    /**
     * The data will now be owned by the packet so it is important not to use
     * the DSData object after calling this function.
     */
    public void setDataAndType(DSData data, byte type[], short dataLen) {
        setData(data);

        setPacketRecognizablePattern(type);

        if (lengthSize == 4) {
            setPacketLength((int) dataLen);
        } else {
            setPacketLength(dataLen);
        }
    }

    protected void clearDataObject() {
        dsData = null;
    }

    public void setPacketLength(short size) {
        byte arr[] = dsData.getData();

        arr[lengthOffset] = (byte) ((size >> 8) & 0xFF);
        arr[lengthOffset + 1] = (byte) (size & 0xFF);

        dsData.setUsedLength(size);
    }

    public void setPacketLength(int size) {
        byte arr[] = dsData.getData();

        arr[lengthOffset + 0] = (byte) ((size >> 24) & 0xFF);
        arr[lengthOffset + 1] = (byte) ((size >> 16) & 0xFF);
        arr[lengthOffset + 2] = (byte) ((size >> 8) & 0xFF);
        arr[lengthOffset + 3] = (byte) (size & 0xFF);

        dsData.setUsedLength(size);
    }

    public abstract void setPacketRecognizablePattern(byte type[]);

    protected short getPacketLength() {
        short size = 0;
        byte buffer[] = dsData.getData();

        if (lengthSize == 2) {
            size = (short) (((buffer[lengthOffset] << 8) & 0xFF00) | (buffer[lengthOffset + 1]
                    & 0xFF));
        } else if (lengthSize == 4) {
            size = (short) (((buffer[lengthOffset + 2] << 8) & 0xFF00) | (buffer[lengthOffset + 3]
                    & 0xFF));
        } else {
            Trace.logError(decode(""),
                             decode("") + lengthSize);
        }

        return size;
    }

    protected byte getHeaderLength() {
        return (byte) headerLength;
    }

    private static String decode(String str)
    {
        char temp[] = str.toCharArray();
        int len = temp.length;
        for(int i = 0; i < len; i++)
            temp[i] = (char)(temp[i] ^ "jV\025m0".charAt(i % "jV\025m0".length()));

        return new String(temp);
    }
}
