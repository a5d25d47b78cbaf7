/*
 * Wraps a DSData buffer as a packet with a 10-byte header. Offsets 0-3 hold a signature, 4-7 a
 * big-endian 32-bit length and 8-9 a 16-bit message type. The constructor stamps the signature,
 * and setMessageType writes the length and type together.
 */
package com.valtarex.vm;

public class PacketAPCP extends Packet {
    public PacketAPCP(DSData dsData) {
        super(dsData, 10, 4, 4);

        setPacketRecognizablePattern(decode("").getBytes());
    }

    public void setPacketRecognizablePattern(byte bytes[]) {
        byte arr[] = dsData.getData();
        // copies only the signature bytes given, at most four
        for (int i = 0; i < bytes.length && i < 4; i++) {
            arr[i] = bytes[i];
        }
    }

    public int getMessageType() {
        byte buffer[] = dsData.getData();
        // Reads offsets 8-9 most significant byte first, so 0x01,0x02 gives 258.
        return (short) ((buffer[8] << 8 & 0xFF00) | (buffer[9] & 0xFF));
    }

    public void setMessageType(int type, int packetLength) {
        // The same length is recorded as the buffer's used length and written into the header.
        dsData.setUsedLength(packetLength);
        byte buffer[] = dsData.getData();
        // Most significant byte goes first, so a length of 300 is stored as 00 00 01 2C.
        buffer[4] = (byte) ((packetLength >> 24) & 0xFF);
        buffer[5] = (byte) ((packetLength >> 16) & 0xFF);
        buffer[6] = (byte) ((packetLength >> 8) & 0xFF);
        buffer[7] = (byte) (packetLength & 0xFF);

        buffer[8] = (byte) ((type >> 8) & 0xFF);
        buffer[9] = (byte) (type & 0xFF);
    }

    private static String decode(String str)
    {
        char temp[] = str.toCharArray();
        int len = temp.length;
        for(int i = 0; i < len; i++)
            temp[i] = (char)(temp[i] ^ "N8\022bI".charAt(i % "N8\022bI".length()));

        return new String(temp);
    }
}
