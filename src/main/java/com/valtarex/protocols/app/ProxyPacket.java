/*
 * Holds one protocol message, either built for sending or assembled step by step from a socket
 * channel. On the wire it is a 10-byte header (byte 1, the bytes of "AvPP", a command byte and a
 * 4-byte big-endian body length), then a body of fields, each an id byte, a 2-byte length, the
 * data and a 0xFF byte, then a final byte 13 that the length does not count. read fills a buffer
 * sized for the current stage and hands it first to processHeader, then to processBody. Any error
 * marks the packet complete with an error code. toByteArray writes the same layout back out.
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProxyPacket {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_BAD_HEADER = 1;
    public static final int ERROR_BODY_TOO_LONG = 2;
    public static final int ERROR_FIELD_TOO_LONG = 3;
    public static final int ERROR_FIELD_NOT_TERMINATED = 4;
    public static final int ERROR_BAD_TRAILER = 5;
    public static final int ERROR_EOS = 6;
    private static final int STATE_HEADER = 0;
    private static final int STATE_BODY = 1;
    private static final int STATE_COMPLETE = 2;
    private int m_nError = ERROR_NONE;
    private int m_nCmd;
    /**
     * Field id to data; when an id repeats on the wire the last value wins.
     */
    private HashMap m_hmFields = new HashMap();
    /**
     * An unmodifiable view for packets being read, so addField and removeField throw there; the
     * map itself for packets built to send.
     */
    private Map m_hmFieldAccessor;
    private int m_nReadState;
    /**
     * Bytes of the current stage: 10 for the header, then the body length plus one for the
     * trailer; set to null after a successful body.
     */
    private byte[] m_baReadBuffer;
    /**
     * Number of bytes of the current stage received so far.
     */
    private int m_nReadBufferOff;

    /**
     * Starts in header state with room for the 10 header bytes.
     */
    public ProxyPacket() {
        this.m_nReadState = STATE_HEADER;
        this.m_baReadBuffer = new byte[10];
        this.m_nReadBufferOff = 0;
        this.m_hmFieldAccessor = Collections.unmodifiableMap(this.m_hmFields);
    }

    /**
     * Starts complete with no read buffer, so read refuses it and the getters work at once.
     */
    public ProxyPacket(int cmdId) {
        this.m_hmFieldAccessor = this.m_hmFields;
        this.m_nReadState = STATE_COMPLETE;
        this.m_nReadBufferOff = 0;
        this.m_nCmd = cmdId;
    }

    public String toString() {
        String msg = "";
        Iterator ii = this.m_hmFields.keySet().iterator();

        while(ii.hasNext()) {
            Object key = ii.next();
            byte[] val = (byte[])this.m_hmFields.get(key);
            String valStr = "";

            // Each byte becomes two hex digits, so 0x0A prints as 0a.
            for(int j = 0; j < val.length; ++j) {
                String byteStr = Integer.toHexString(val[j] & 255);
                if(byteStr.length() == 1) {
                    valStr = valStr + "0" + byteStr;
                } else {
                    valStr = valStr + byteStr;
                }
            }

            msg = msg + key + ": " + valStr + ", ";
        }

        if(msg.length() > 0) {
            // Drops the trailing ", " after the last field.
            msg = msg.substring(0, msg.length() - 2);
        }

        return "ProxyPacket [ Cmd: " + this.m_nCmd + " Error: " + this.m_nError + " Fields: < " + msg + " > ]";
    }

    public boolean isValid() {
        return this.m_nError == ERROR_NONE;
    }

    public int getErrorCode() {
        return this.m_nError;
    }

    public int getCmd() {
        // A packet that ended with an error before its command byte was parsed is complete and
        // returns 0.
        if(!this.isComplete()) {
            throw new UnsupportedOperationException("Cannot retrieve Cmd ID from an incomplete packet!");
        } else {
            return this.m_nCmd;
        }
    }

    public void addField(int id, byte[] data) {
        // Throws UnsupportedOperationException on a packet being read, because its accessor is
        // unmodifiable.
        this.m_hmFieldAccessor.put(new Integer(id), data);
    }

    public void removeField(int id) {
        this.m_hmFieldAccessor.remove(new Integer(id));
    }

    public boolean containsField(int id) {
        if(!this.isComplete()) {
            throw new UnsupportedOperationException("Cannot retrieve items from an incomplete packet!");
        } else {
            return this.m_hmFieldAccessor.containsKey(new Integer(id));
        }
    }

    public byte[] getField(int id) {
        if(!this.isComplete()) {
            throw new UnsupportedOperationException("Cannot retrieve items from an incomplete packet!");
        } else {
            return (byte[])this.m_hmFieldAccessor.get(new Integer(id));
        }
    }

    public Iterator getFieldIds() {
        if(!this.isComplete()) {
            throw new UnsupportedOperationException("Cannot retrieve items from an incomplete packet!");
        } else {
            return this.m_hmFieldAccessor.keySet().iterator();
        }
    }

    public boolean isComplete() {
        return this.m_nReadState == STATE_COMPLETE;
    }

    /**
     * Returns when the channel yields no bytes and continues from the same offset on the next
     * call, so a non-blocking channel can feed the packet over many calls.
     */
    public void read(SocketChannel sc) throws IOException {
        if(this.isComplete()) {
            Trace.logError("ProxyPacket:read", "Cannot read into a completed packet!");
            throw new UnsupportedOperationException("Cannot read into a complete packet!");
        } else {
            while(this.m_nReadState != STATE_COMPLETE) {
                // Asks only for what the current stage still needs, so no bytes of a following
                // packet are consumed; with 4 of 10 header bytes in hand it requests 6.
                ByteBuffer bbRead = ByteBuffer.allocate(this.m_baReadBuffer.length - this.m_nReadBufferOff);
                int nRead = sc.read(bbRead);
                if(nRead > 0) {
                    bbRead.flip();
                    int length = bbRead.remaining();
                    bbRead.get(this.m_baReadBuffer, this.m_nReadBufferOff, length);
                    this.m_nReadBufferOff += length;
                    if(this.m_nReadBufferOff == this.m_baReadBuffer.length) {
                        switch(this.m_nReadState) {
                        case STATE_HEADER:
                            this.processHeader();
                            break;
                        case STATE_BODY:
                            this.processBody();
                            break;
                        case STATE_COMPLETE:
                        }
                    }
                    // After a stage completes, the loop goes on to read the next stage in the same
                    // call.
                    continue;
                } else if(nRead == -1) {
                    Trace.logError("ProxyPacket:read", "End of Stream detected");
                    this.m_nError = ERROR_EOS;
                    this.m_nReadState = STATE_COMPLETE;
                }
                // Reached when read returned 0 or at end of stream; partial state is kept for the
                // next call.
                break;
            }

        }
    }

    private void processHeader() {
        if(this.m_baReadBuffer[0] != 1) {
            this.m_nError = ERROR_BAD_HEADER;
            this.m_nReadState = STATE_COMPLETE;
        } else {
            byte[] szMagic = "AvPP".getBytes();

            // Compares buffer bytes 1 to 4 with the magic bytes; byte 5 holds the command and
            // bytes 6 to 9 the length.
            for(int i = 1; i <= szMagic.length; ++i) {
                if(szMagic[i - 1] != this.m_baReadBuffer[i]) {
                    this.m_nError = ERROR_BAD_HEADER;
                    this.m_nReadState = STATE_COMPLETE;
                    return;
                }
            }

            this.m_nCmd = this.m_baReadBuffer[5] & 255;
            int length = 0;

            for(int n = 0; n < 4; ++n) {
                // Big-endian: bytes 00 00 01 00 give 256, and a first byte of 0x80 or above makes
                // the int negative, which the check below rejects.
                length = length << 8 | this.m_baReadBuffer[6 + n] & 255;
            }

            if(length < 0 || length > 65535) {
                this.m_nError = ERROR_BODY_TOO_LONG;
                this.m_nReadState = STATE_COMPLETE;
            } else {
                // One extra byte holds the trailer, so a 256-byte body reads 257 bytes and a
                // zero-length body reads only the trailer.
                this.m_baReadBuffer = new byte[length + 1];
                this.m_nReadBufferOff = 0;
                this.m_nReadState = STATE_BODY;
            }
        }

    }

    private void processBody() {
        int i = 0;
        int len = this.m_baReadBuffer.length - 1;
        // The trailer is checked before any field is parsed.
        if(this.m_baReadBuffer[len] != 13) {
            this.m_nError = ERROR_BAD_TRAILER;
            this.m_nReadState = STATE_COMPLETE;
        } else {
            while(i < len) {
                // The id and the two length bytes must end before the trailer as well.
                if(i + 3 > len) {
                    this.m_nError = ERROR_FIELD_TOO_LONG;
                    this.m_nReadState = STATE_COMPLETE;
                    return;
                }

                int id = this.m_baReadBuffer[i++] & 255;
                int length = (this.m_baReadBuffer[i++] & 255) << 8 | this.m_baReadBuffer[i++] & 255;
                // The data and its 0xFF terminator must both end before the trailer. For the
                // 6-byte body 05 00 02 AA BB FF, len is 6: at i = 3, 3 + 2 + 1 = 6 fits, the data
                // is AA BB and byte 5 is the terminator.
                if(i + length + 1 > len) {
                    this.m_nError = ERROR_FIELD_TOO_LONG;
                    this.m_nReadState = STATE_COMPLETE;
                    return;
                }

                byte[] data = new byte[length];
                System.arraycopy(this.m_baReadBuffer, i, data, 0, length);
                i += length;
                // Fields are stored before the terminator check, so a packet that fails that check
                // still holds the fields parsed so far.
                this.m_hmFields.put(new Integer(id), data);
                // As a signed byte, 0xFF reads as -1.
                if(this.m_baReadBuffer[i++] != -1) {
                    this.m_nError = ERROR_FIELD_NOT_TERMINATED;
                    this.m_nReadState = STATE_COMPLETE;
                    return;
                }
            }

            this.m_nReadState = STATE_COMPLETE;
            // The read buffer is released only on success.
            this.m_baReadBuffer = null;
        }

    }

    public byte[] toByteArray() {
        if(this.m_nReadState != STATE_COMPLETE) {
            throw new UnsupportedOperationException("Cannot convert an incomplete packet to a byte array!");
        } else {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                // Fields are written in HashMap iteration order, not in the order they were added.
                Iterator ids = this.getFieldIds();

                while(ids.hasNext()) {
                    int t_id = ((Integer)ids.next()).intValue();
                    byte[] t_data = this.getField(t_id);
                    dos.writeByte(t_id);
                    dos.writeShort(t_data.length);
                    dos.write(t_data);
                    // writeByte keeps the low 8 bits, so 255 writes 0xFF.
                    dos.writeByte(255);
                }

                dos.close();
                byte[] body = bos.toByteArray();
                bos.reset();
                dos = new DataOutputStream(bos);
                dos.writeByte(1);
                dos.writeBytes("AvPP");
                dos.writeByte(this.m_nCmd);
                // The length counts only the body; the trailer byte below falls outside it. A
                // packet with one 8-byte field has a 12-byte body and is 23 bytes in all.
                dos.writeInt(body.length);
                dos.write(body);
                dos.writeByte(13);
                dos.close();
                return bos.toByteArray();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
