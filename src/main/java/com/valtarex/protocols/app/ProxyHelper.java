/*
 * Runs one SocketAttachment's I/O and grows the buffers it shares with its peer. handle records
 * whether the in buffer was empty and the out buffer full, lets the attachment do its work, and
 * then doubles any buffer that went from empty to full or from full to empty in that one pass. The
 * new buffer is set on both attachments, since one side's in buffer is the other side's out
 * buffer.
 */
package com.valtarex.protocols.app;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ProxyHelper {
    public static final int MAX_BUFFER_SIZE = 262144;

    /**
     * Empty means position and limit both sit at capacity, leaving no bytes between them.
     */
    static boolean isEmpty(ByteBuffer bb) {
        int capacity = bb.capacity();
        return bb.position() == capacity && bb.limit() == capacity;
    }

    /**
     * Full means the readable range spans the whole buffer, from 0 to capacity.
     */
    static boolean isFull(ByteBuffer bb) {
        int capacity = bb.capacity();
        return bb.position() == 0 && bb.limit() == capacity;
    }

    static void resizeInBuffer(SocketAttachment reader, SocketAttachment writer) {
        ByteBuffer from = reader.getInBuffer();
        int capacity = from.capacity();
        // Starting from 2048, seven doublings reach 262144, after which buffers stop growing.
        if(capacity < 262144) {
            ByteBuffer to = ByteBuffer.allocateDirect(capacity * 2);
            // Copies the bytes still unread in from; flip then makes them readable in to.
            to.put(from);
            to.flip();
            reader.setInBuffer(to);
            if(writer != null) {
                writer.setOutBuffer(to);
                writer.writeAlert();
            }

            reader.readAlert();
        }

    }

    static void resizeOutBuffer(SocketAttachment writer, SocketAttachment reader) {
        int capacity = writer.getOutBuffer().capacity();
        if(capacity < 262144) {
            ByteBuffer to = ByteBuffer.allocateDirect(capacity * 2);
            to.flip();
            writer.setOutBuffer(to);
            if(reader != null) {
                reader.setInBuffer(to);
                reader.readAlert();
            }

            writer.writeAlert();
        }

    }

    static void handle(SocketAttachment dst, SocketAttachment src) throws IOException {
        boolean wasEmpty = isEmpty(dst.getInBuffer());
        boolean wasFull = isFull(dst.getOutBuffer());
        dst.handle();
        if(wasEmpty && isFull(dst.getInBuffer())) {
            resizeInBuffer(dst, src);
        }

        if(wasFull && isEmpty(dst.getOutBuffer())) {
            resizeOutBuffer(dst, src);
        }

        if(src != null) {
            src.readAlert();
            src.writeAlert();
        }

    }
}
