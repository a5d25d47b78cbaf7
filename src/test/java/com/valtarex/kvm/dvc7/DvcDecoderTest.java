/*
 * Encodes a generated picture with a stub encoder, splits it into capture packets and feeds them
 * through a session's video decoder, then compares every decoded pixel with the colour expected
 * for each encoding type. A second test checks that the dump decoder stops reading at the declared
 * end of a packet, even in the middle of a sequence.
 */
package com.valtarex.kvm.dvc7;

import static org.junit.jupiter.api.Assertions.*;

import com.valtarex.kvm.avsp.AvspKvmSession;
import com.valtarex.kvm.base.VideoDecoderSession;
import com.valtarex.stubs.DvcEncoder;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class DvcDecoderTest
{
    /** The colour the viewer shows for a picture's pixel. */
    static int expected(int argb, int type)
    {
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        // 15-bit colour keeps the top five bits of each channel: 0x123456 gives 0xFF103050.
        if (type == DVCCapturePacket.DVC15)
            return 0xFF000000 | (argb & 0xF8F8F8);
        // 7-bit colour keeps two bits of red and blue, scaled by 0x55, and three bits of green,
        // scaled by 255 / 7.
        if (type == DVCCapturePacket.DVC7)
            return 0xFF000000 | ((r >> 6) * 0x55 << 16) | ((g >> 5) * 255 / 7 << 8) | (b >> 6) * 0x55;
        // Other types show grey: the weighted luma with its lowest bit cleared, so white gives
        // (255 * 1000 / 1000) & 0xFE = 0xFE.
        int grey = ((r * 299 + g * 587 + b * 114) / 1000) & 0xFE;
        return 0xFF000000 | (grey << 16) | (grey << 8) | grey;
    }

    // a data length of 7 cuts make pixels and runs across packets
    @ParameterizedTest
    @CsvSource({ "0, 8192", "1, 8192", "2, 8192", "0, 7" })
    void encodedFrameIsDecodedPixelForPixel(int type, int maxDataLength) throws IOException
    {
        int w = 320, h = 200;
        int[] picture = DvcEncoder.picture(w, h, 3, 0x04);
        List<byte[]> packets = DvcEncoder.packets(DvcEncoder.encode(picture, w, h, type), w, h, type, maxDataLength);
        AvspKvmSession session = new AvspKvmSession(null);
        VideoDecoderSession vds = session.getVideoDecoderSession();
        DVCCapturePacket last = null;
        for (byte[] p : packets)
        {
            last = new DVCCapturePacket();
            // The first 16 bytes of each packet are its header; the bytes after them are passed as
            // the data, with their length.
            last.setData(p, Arrays.copyOfRange(p, 16, p.length), p.length - 16);
            vds.pushPacket(last);
        }
        // Takes the first pushed packet before the decoder starts stepping.
        vds.getNextPacket();
        for (;;)
        {
            // A step returning -4 ends the current packet: the loop stops once that packet is the
            // last one pushed, and otherwise moves on to the next.
            if (vds.getActiveDecoder().nextStep() == -4)
            {
                if (vds.getCurrentVideoPacket() == last)
                    break;
                vds.getNextPacket();
            }
        }
        int[] pixels = (int[]) session.getVideoModel().getPixelData();
        assertEquals(w, session.getVideoModel().getPixelArrayWidth());
        for (int i = 0; i < w * h; i++)
            assertEquals(Integer.toHexString(expected(picture[i], type)), Integer.toHexString(pixels[i]), "pixel " + i);
    }

    // the packet ends inside an extended pixel sequence (0x70, then 0x80 asks for more)
    @Test
    void dumpStopsAtTheEndOfAPacket() throws IOException
    {
        // With a given length of 2, the third byte lies outside the packet, so it must still be in
        // the stream afterwards.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(new byte[] { 0x70, (byte) 0x80, 0x00 }));
        new DumpDvc7().doDecompress(in, 2, true, false);
        assertEquals(1, in.available());
    }
}
