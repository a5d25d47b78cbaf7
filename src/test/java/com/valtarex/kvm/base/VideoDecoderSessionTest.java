/*
 * Checks the threading of the decoder sessions. A released packet returns to the session's factory
 * for reuse, and a failing decoder ends the session thread. A stop followed at once by a resume is
 * not undone by the old thread finishing late. A stop also ends a thread that has no packet to
 * decode.
 */
package com.valtarex.kvm.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.kvm.aspeed.jpg.ASpeedDecoder;
import com.valtarex.kvm.avsp.AvspKvmSession;
import com.valtarex.kvm.dvc7.DVCCapturePacket;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import org.junit.jupiter.api.Test;

class VideoDecoderSessionTest
{
    /**
     * A VideoPacket whose one method returns 0; it only gives the queue something to hold.
     */
    final VideoPacket m_packet = () -> 0;

    @Test
    void releasedPacketGoesBackToTheSessionsFactory()
    {
        AvspKvmSession session = new AvspKvmSession(null);
        DVCCapturePacket packet = new DVCCapturePacket();
        ((DefaultVideoDecoderSession) session.getVideoDecoderSession()).videoPacketReleased(packet);
        // The factory hands back the very instance that was released, not a new one.
        assertSame(packet, session.getVideoPacketFactory().newVideoPacket(DVCCapturePacket.class));
    }

    @Test
    void decoderErrorWhileFramesAreRequestedStopsTheSession() throws InterruptedException
    {
        DefaultVideoDecoderSession vds = new DefaultVideoDecoderSession(new TestSession(), new ASpeedDecoder()
        {
            public int nextStep() { return -1; }
        });
        vds.pushPacket(m_packet);
        vds.startSession();
        vds.addFrameCount(1);
        // Waits at most 5 s; no stopSession is called, so isStopped must come from the thread
        // ending the session.
        vds.m_sessionThread.join(5000);
        assertTrue(vds.isStopped());
        assertEquals(0, vds.getPixelCount());
    }

    @Test
    void threadStoppedLateLeavesTheResumedSessionRunning() throws InterruptedException
    {
        final CountDownLatch decoding = new CountDownLatch(1);
        final Semaphore release = new Semaphore(0);
        DefaultVideoDecoderSession vds = new DefaultVideoDecoderSession(new AvspKvmSession(null), new ASpeedDecoder()
        {
            public int nextStep()
            {
                decoding.countDown();
                release.acquireUninterruptibly();
                return 1;
            }
        });
        vds.pushPacket(m_packet);
        vds.resumeSession();
        // The old thread is now blocked inside nextStep until release gets a permit.
        decoding.await();
        Thread old = vds.m_sessionThread;
        vds.stopSession();
        vds.resumeSession();
        // The old thread finishes its step only after the stop and resume, and must leave the new
        // run going.
        release.release();
        old.join(5000);
        assertTrue(vds.isRunning());
        // Stops the resumed thread so it does not outlive the test.
        vds.stopSession();
    }

    @Test
    void stopEndsAThreadWaitingForAPacket() throws InterruptedException
    {
        AbstractVideoDecoderSession vds = new AbstractVideoDecoderSession(new TestSession())
        {
            // No packet is pushed, so the thread started by resumeSession has nothing to decode
            // when stopSession is called.
            public int nextStep() { return -4; }
        };
        vds.resumeSession();
        vds.stopSession();
        vds.m_sessionThread.join(5000);
        assertTrue(vds.isStopped());
    }
}
