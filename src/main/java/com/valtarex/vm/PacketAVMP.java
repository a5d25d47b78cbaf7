/*
 * Reads and writes fields of a DSData-backed packet that shares the APCP header layout: a
 * signature at 0-3, a big-endian length at 4-7 and a type at 8-9. A 16-bit disk ID follows at
 * 10-11, then message-specific fields from offset 12. The same offsets carry different meanings
 * per message, such as start block, device status, client status or disconnect bytes at 12-15.
 * Callers set the type and length with setMessageType first, then fill the body with the setter
 * that matches that message.
 */
package com.valtarex.vm;

public class PacketAVMP extends Packet {
    public PacketAVMP(DSData dsData) {
        super(dsData, 10, 4, 4);

        setPacketRecognizablePattern(decode("").getBytes());
    }

    public int getMessageType() {
        byte buffer[] = dsData.getData();
        // Unlike PacketAPCP, this result is not narrowed to short, so 0xFF,0xFF yields 65535.
        return (buffer[8] << 8 & 0xFF00) | (buffer[9] & 0xFF);
    }

    public short getDiskId() {
        byte buffer[] = dsData.getData();
        // The result is narrowed to short, so the 0xFF,0xFF written by setReserveKVM reads back as
        // -1.
        return ((short) ((buffer[10] << 8 & 0xFF00) | (buffer[11] & 0xFF)));
    }

    public int getDiskStartBlock() {
        byte buffer[] = dsData.getData();
        // Big-endian 32-bit read; the top byte needs no mask because shifting by 24 drops its
        // sign-extension bits. For example, 00 00 01 00 gives 256.
        return buffer[12] << 24 | (buffer[13] << 16 & 0xFF0000)
                | (buffer[14] << 8 & 0xFF00) | buffer[15] & 0xFF;
    }

    public int getDiskNumberOfBlocks() {
        byte buffer[] = dsData.getData();
        return buffer[16] << 24 | (buffer[17] << 16 & 0xFF0000)
                | (buffer[18] << 8 & 0xFF00) | buffer[19] & 0xFF;
    }

    public int getDiskBlockingFactor() {
        byte buffer[] = dsData.getData();
        return buffer[20] << 24 | (buffer[21] << 16 & 0xFF0000)
                | (buffer[22] << 8 & 0xFF00) | buffer[23] & 0xFF;
    }

    public void setPacketRecognizablePattern(byte bytes[]) {
        byte arr[] = dsData.getData();
        // copies only the signature bytes given, at most four
        for (int i = 0; i < bytes.length && i < 4; i++) {
            arr[i] = bytes[i];
        }
    }

    public void setMessageType(int type, int packetLen) {
        dsData.setUsedLength(packetLen);
        byte buffer[] = dsData.getData();
        buffer[4] = (byte) ((packetLen >> 24) & 0xFF);
        buffer[5] = (byte) ((packetLen >> 16) & 0xFF);
        buffer[6] = (byte) ((packetLen >> 8) & 0xFF);
        buffer[7] = (byte) (packetLen & 0xFF);
        buffer[8] = (byte) ((type >> 8) & 0xFF);
        buffer[9] = (byte) (type & 0xFF);

        // For the login message type, the disk ID at 10-11 is zeroed so the buffer doesn't carry a
        // stale ID.
        switch (type) {
        case ApplianceSession.MSG_LOGIN:
            // clear the disk ID field for this message type
            buffer[10] = (byte) 0x00;
            buffer[11] = (byte) 0x00;
            break;

        default:
            break;
        }
    }

    // Sets the Virtual Disk ID field in packet
    public void setVDiskDiskID(short vdiskID) {
        byte arr[] = dsData.getData();
        arr[10] = (byte) ((vdiskID >> 8) & 0xFF);
        arr[11] = (byte) (vdiskID & 0xFF);
    }

    // Sets the KVM reservation fields in packet
    public void setReserveKVM(boolean reserveKVM) {
        byte arr[] = dsData.getData();

        arr[10] = (byte) 0xFF; // Disk ID = 65535 (KVM device)
        arr[11] = (byte) 0xFF;

        // Start block and block count are both fixed at 1 for the reservation request.
        arr[12] = 0x00;
        arr[13] = 0x00;
        arr[14] = 0x00;
        arr[15] = 0x01;

        arr[16] = 0x00;
        arr[17] = 0x00;
        arr[18] = 0x00;
        arr[19] = 0x01;

        int reserve = 0;

        if (reserveKVM) {
            reserve = 1;
        }

        // Offset 20 carries the reservation flag: 1 to reserve, 0 otherwise.
        arr[20] = (byte) reserve;
    }

    /**
     * Shares bytes 12-15 with the disk start block; which meaning applies depends on the message
     * type.
     */
    public int getDeviceStatus() {
        byte buffer[] = dsData.getData();
        return buffer[12] << 24 | (buffer[13] << 16 & 0xFF0000)
                | (buffer[14] << 8 & 0xFF00) | buffer[15] & 0xFF;
    }

    /**
     * The disconnect message packs reason, status and timeout as single bytes at 12, 13 and 14.
     */
    public byte getDisconnectReason() {
        byte buffer[] = dsData.getData();
        return buffer[12];
    }

    public byte getDisconnectStatus() {
        byte buffer[] = dsData.getData();
        return buffer[13];
    }

    public byte getDisconnectTimeout() {
        byte buffer[] = dsData.getData();
        return buffer[14];
    }

    public void setClientStatus(int clientStatus) {
        byte arr[] = dsData.getData();

        arr[12] = (byte) ((clientStatus >> 24) & 0xFF);
        arr[13] = (byte) ((clientStatus >> 16) & 0xFF);
        arr[14] = (byte) ((clientStatus >> 8) & 0xFF);
        arr[15] = (byte) (clientStatus & 0xFF);
    }

    /**
     * Fills a floppy read or write request: ID at 10-11, start block at 12-15, block count at
     * 16-19, read-only flag at 20, a one-byte count at 21, and zeros at 22-23.
     */
    public void setVDiskRequestFieldsForFloppy(short diskID, int diskStartBlock,
            int diskNumberOfBlocks, boolean readOnly) {
        boolean h = JFrameVirtualMedia.H;

        byte arr[] = dsData.getData();

        arr[10] = (byte) ((diskID >> 8) & 0xFF);
        arr[11] = (byte) (diskID & 0xFF);

        arr[12] = (byte) ((diskStartBlock >> 24) & 0xFF);
        arr[13] = (byte) ((diskStartBlock >> 16) & 0xFF);
        arr[14] = (byte) ((diskStartBlock >> 8) & 0xFF);
        arr[15] = (byte) (diskStartBlock & 0xFF);

        arr[16] = (byte) ((diskNumberOfBlocks >> 24) & 0xFF);
        arr[17] = (byte) ((diskNumberOfBlocks >> 16) & 0xFF);
        arr[18] = (byte) ((diskNumberOfBlocks >> 8) & 0xFF);
        arr[19] = (byte) (diskNumberOfBlocks & 0xFF);

        int ro;
        if (!h) {
            ro = readOnly ? 1 : 0;
        } else {
            ro = readOnly ? 1 : 0;
        }
        arr[20] = (byte) ro;

        byte blockCountByte;
        if (!h) {
            blockCountByte = (diskNumberOfBlocks > 255) ? (byte) 0xFF
                    : (byte) diskNumberOfBlocks;
        } else {
            blockCountByte = (byte) diskNumberOfBlocks;
        }
        // With JFrameVirtualMedia.H false, counts above 255 saturate: 300 blocks stores 0xFF,
        // while 8 blocks stores 8.
        arr[21] = blockCountByte;

        arr[22] = 0x00;
        arr[23] = 0x00;
    }

    /**
     * Uses the same layout as setVDiskRequestFieldsForFloppy for 10-21. It then puts a 16-bit LUN
     * at 22-23 and two single-byte values at 24 and 25; only the low byte of each is kept.
     */
    public void setVDiskRequest2FieldsForFloppy(short diskID, int diskStartBlock,
            int diskNumberOfBlocks, boolean readOnly,
            int lunNumber,
            int allowScrRemoteWr, int scrReadMedia) {

        boolean h = JFrameVirtualMedia.H;

        byte arr[] = dsData.getData();

        arr[10] = (byte) ((diskID >> 8) & 0xFF);
        arr[11] = (byte) (diskID & 0xFF);

        arr[12] = (byte) ((diskStartBlock >> 24) & 0xFF);
        arr[13] = (byte) ((diskStartBlock >> 16) & 0xFF);
        arr[14] = (byte) ((diskStartBlock >> 8) & 0xFF);
        arr[15] = (byte) (diskStartBlock & 0xFF);

        arr[16] = (byte) ((diskNumberOfBlocks >> 24) & 0xFF);
        arr[17] = (byte) ((diskNumberOfBlocks >> 16) & 0xFF);
        arr[18] = (byte) ((diskNumberOfBlocks >> 8) & 0xFF);
        arr[19] = (byte) (diskNumberOfBlocks & 0xFF);

        int ro;
        if (!h) {
            ro = readOnly ? 1 : 0;
        } else {
            ro = readOnly ? 1 : 0;
        }
        arr[20] = (byte) ro;

        byte blockCountByte;
        if (!h) {
            blockCountByte = (diskNumberOfBlocks > 255) ? (byte) 0xFF
                    : (byte) diskNumberOfBlocks;
        } else {
            blockCountByte = (byte) diskNumberOfBlocks;
        }
        arr[21] = blockCountByte;

        arr[22] = (byte) ((lunNumber >> 8) & 0xFF);
        arr[23] = (byte) (lunNumber & 0xFF);

        arr[24] = (byte) (allowScrRemoteWr & 0xFF);

        arr[25] = (byte) (scrReadMedia & 0xFF);

    }

    /**
     * Builds a CD request with offset 20 fixed at 1. It writes a 16-bit data length at 22-23 and
     * the payload from offset 24. The buffer must hold 24 + dataLen bytes, and writeData must hold
     * dataLen bytes, or the copy throws.
     */
    public void setVDiskRequestFieldsForCd(short diskID, int diskStartBlock,
            int diskNumberOfBlocks,
            int dataLen, byte writeData[]) {
        boolean h = JFrameVirtualMedia.H;

        byte arr[] = dsData.getData();

        arr[10] = (byte) ((diskID >> 8) & 0xFF);
        arr[11] = (byte) (diskID & 0xFF);

        arr[12] = (byte) ((diskStartBlock >> 24) & 0xFF);
        arr[13] = (byte) ((diskStartBlock >> 16) & 0xFF);
        arr[14] = (byte) ((diskStartBlock >> 8) & 0xFF);
        arr[15] = (byte) (diskStartBlock & 0xFF);

        arr[16] = (byte) ((diskNumberOfBlocks >> 24) & 0xFF);
        arr[17] = (byte) ((diskNumberOfBlocks >> 16) & 0xFF);
        arr[18] = (byte) ((diskNumberOfBlocks >> 8) & 0xFF);
        arr[19] = (byte) (diskNumberOfBlocks & 0xFF);

        arr[20] = 1;

        byte blockCountByte;
        if (!h) {
            blockCountByte = (diskNumberOfBlocks > 255) ? (byte) 0xFF
                    : (byte) diskNumberOfBlocks;
        } else {
            blockCountByte = (byte) diskNumberOfBlocks;
        }
        arr[21] = blockCountByte;

        // data length
        arr[22] = (byte) ((dataLen >> 8) & 0xFF);
        arr[23] = (byte) (dataLen & 0xFF);

        // data
        for (int i = 0; i < dataLen; i++) {
            arr[24 + i] = writeData[i];
            if (h) {
                break;
            }
        }
    }

    public void setVDiskReadDataFields(int startBlock, int length, int dataLen,
            byte readData[]) {
        byte arr[] = dsData.getData();
        byte src[] = arr;

        if (!JFrameVirtualMedia.H) {
            // If the buffer can't hold 20 header bytes plus dataLen, a larger array replaces it.
            // Only bytes 0-19 are copied over, since the fields and data that follow are rewritten
            // next. dsData is pointed at the new array so later readers see it.
            if (arr.length < 20 + dataLen) {
                // Make room for the data
                byte newArr[] = new byte[20 + dataLen];
                System.arraycopy(arr, 0, newArr, 0, 20);
                dsData.setData(newArr);
                arr = newArr;
            }

            // Start block goes big-endian at 12-15 and length at 16-19, directly before the data
            // at offset 20.
            arr[12] = (byte) ((startBlock >> 24) & 0xFF);
            arr[13] = (byte) ((startBlock >> 16) & 0xFF);
            arr[14] = (byte) ((startBlock >> 8) & 0xFF);
            arr[15] = (byte) (startBlock & 0xFF);

            arr[16] = (byte) ((length >> 24) & 0xFF);
            arr[17] = (byte) ((length >> 16) & 0xFF);
            arr[18] = (byte) ((length >> 8) & 0xFF);
            arr[19] = (byte) (length & 0xFF);
            src = readData;
        }

        // copy the data immediatly following the console's fields
        System.arraycopy(src, 0, arr, 20, dataLen);
    }

    /**
     * Copies blockCount × blkSize bytes starting at offset 20. For example, 2 blocks of 512 gives
     * 1024 bytes. A buffer shorter than 20 + len makes arraycopy throw.
     */
    public byte[] getWriteData(int blkSize) {
        byte buffer[] = dsData.getData();

        int len = getDiskNumberOfBlocks() * blkSize;
        byte data[] = new byte[len];

        System.arraycopy(buffer, 20, data, 0, len);

        return data;
    }

    /**
     * Reads bytes 12-15 again, here as a configuration option ID; the option's value is the single
     * byte at 20.
     */
    public int getDeviceConfigOptionID() {
        byte buffer[] = dsData.getData();
        return buffer[12] << 24 | (buffer[13] << 16 & 0xFF0000)
                | (buffer[14] << 8 & 0xFF00) | buffer[15] & 0xFF;
    }

    public byte getDeviceConfigValueByte() {
        byte buffer[] = dsData.getData();
        return buffer[20];
    }

    private static String decode(String str)
    {
        char temp[] = str.toCharArray();
        int len = temp.length;
        for(int i = 0; i < len; i++)
            temp[i] = (char)(temp[i] ^ "\030_/&9".charAt(i % "\030_/&9".length()));

        return new String(temp);
    }
}
