package com.valtarex.kvm.base;

import com.valtarex.kvm.base.event.VideoDecoderSessionListener;
import com.valtarex.kvm.base.util.ComponentLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DefaultVideoDecoderSession implements VideoDecoderSession {

    public static final int PACKET_LIMIT = 10;
    /**
     * The session listener list.
     */
    protected List m_listenerList = new Vector();
    /**
     * The KVM session.
     */
    protected KvmSession m_kvmSession;
    /**
     * Keep track of the total number of frames.
     */
    public int m_frameCount = 0;
    /**
     * Total packet count.
     */
    protected int m_packetCount = 0;
    /**
     * The total encoded bytes processed.
     */
    protected long m_encodedByteCount = 0;
    /**
     * Total decoded bytes.
     */
    protected long m_decodedByteCount = 0;
    /**
     * Total pixel count.
     */
    protected long m_pixelCount = 0;
    /**
     * Log for this component.
     */
    protected ComponentLog m_componentLog;
    /**
     * List of decoders.
     */
    protected ArrayList m_decoderList = new ArrayList();
    /**
     * Currently active decoder.
     */
    protected VideoDecoder m_activeDecoder;
    /**
     * The session thread.
     */
    protected volatile SessionThread m_sessionThread;
    /**
     * Thread state: 100 not yet started, 101 running, 102 stopped, 103 paused.
     */
    volatile int m_threadState = 100;// not yet started
    /**
     * This is a monitor object used to indicate packet removal from the queue.
     */
    protected Object m_packetRemovedMonitor = new Object();
    /**
     * The current packet being used for the next read.
     */
    protected VideoPacket m_currentPacket;
    /**
     * Holds the packet list.
     */
    protected Vector m_packetList = new Vector();
    /**
     * Factory that released packets are handed back to.
     */
    protected VideoPacketFactory m_packetFactory;
    /**
     * This object is notified when decoder has finished with using a packet.
     */
    protected Object m_decoderInputConsumedMonitor = new Object();
    /**
     * The number of steps requested to take place.
     */
    protected int m_stepCount = 0;
    /**
     * The number of frames that are requested to be processed.
     */
    protected int m_framesToProcess = 0;
    /**
     * Listen for video updates.
     */
    protected VideoDataListener m_myVideoDataListener = new MyVideoDataListener();

    protected int m_decodedStepCount = 0;
    /**
     * The time in ms that the thread waits for a new packet if none are there.
     */
    public static final int NEXT_PACKET_TIMEOUT = 1000;
    /**
     * A flag indicating debug mode.
     */
    protected boolean m_debugEnabled = false;

    /**
     * Creates a new DefaultVideoDecoderSession instance. Decoders are assumed to be added afterwards.
     * 
     * @param kvmSession
     *            the kvm session for this decoder session to use.
     * 
     */
    public DefaultVideoDecoderSession(KvmSession kvmSession) {
        m_kvmSession = kvmSession;
        m_packetFactory = kvmSession.getVideoPacketFactory();
        // The listener counts completed frames and counts down frame requests.
        m_kvmSession.getVideoModel().addListener(m_myVideoDataListener);
    }

    /**
     * Creates a new DefaultVideoDecoderSession instance.
     * 
     * @param kvmSession
     *            provides video data
     * @param decoder
     *            an initial decoder.
     */
    public DefaultVideoDecoderSession(KvmSession kvmSession, VideoDecoder decoder) {
        this(kvmSession);
        addDecoder(decoder);
    }

    /**
     * Returns the number of frames processed to this point.
     * 
     * @return int
     */
    public int getFrameCount() {
        return m_frameCount;
    }

    /**
     * Returns the number of encoded bytes processed.
     * 
     * @return long.
     */
    public long getEncodedByteCount() {
        return m_encodedByteCount;
    }

    /**
     * Returns the number of bytes decoded.
     * 
     * @return long
     */
    public long getDecodedByteCount() {
        return m_decodedByteCount;
    }

    /**
     * Returns the number of packets processed.
     * 
     * @return int
     */
    public int getPacketCount() {
        return m_packetCount;
    }

    /**
     * Returns the number of pixels processed.
     * 
     * @return long
     */
    public long getPixelCount() {
        return m_pixelCount;
    }

    /**
     * Returns the component log.
     * 
     * @return ComponentLog
     */
    public ComponentLog getLog() {
        return m_componentLog;
    }

    /**
     * Returns the kvm session.
     * 
     * @return KvmSession
     */
    public KvmSession getKVMSession() {
        return m_kvmSession;
    }

    /**
     * Resets the frame count, encoded byte count, decoded byte count, packet count and pixel count to 0.
     */
    public void resetStats() {

        m_frameCount = 0;
        m_encodedByteCount = 0;
        m_decodedByteCount = 0;
        m_packetCount = 0;
        m_pixelCount = 0;
    }

    /**
     * Returns the current video packet.
     * 
     * @return VideoPacket
     */
    public VideoPacket getCurrentVideoPacket() {
        return m_currentPacket;
    }

    /**
     * Adds a decoder.
     * 
     * @param decoder
     *            the decoder to add.
     */
    public void addDecoder(VideoDecoder decoder) {
        m_decoderList.add(decoder);

        // Only the first decoder added becomes active; later ones are only listed.
        if (m_activeDecoder == null) {
            m_activeDecoder = decoder;
        }

        // Decoders added before a log is set get it later from setComponentLog.
        if (m_componentLog != null)
            decoder.setComponentLog(m_componentLog);

        decoder.setVideoDecoderSession(this);
        decoder.setVideoModel(m_kvmSession.getVideoModel());
        decoder.setDebugEnabled(m_debugEnabled);
    }

    /**
     * Returns the number of decoders.
     * 
     * @return int
     */
    public int getDecoderCount() {
        return m_decoderList.size();
    }

    /**
     * Returns the decoder at the given index in the list.
     * 
     * @param index
     *            int
     * @return VideoDecoder
     */
    public VideoDecoder getDecoderAt(int index) {
        return (VideoDecoder) m_decoderList.get(index);
    }

    /**
     * @return The active decoder.
     */
    public VideoDecoder getActiveDecoder() {
        return m_activeDecoder;
    }

    /**
     * Sets up the component log for this object.
     * 
     * @param componentLog
     */
    public void setComponentLog(ComponentLog componentLog) {
        m_componentLog = componentLog;

        // Passes the log on to decoders already added.
        for (int count = 0; count < getDecoderCount(); ++count) {
            getDecoderAt(count).setComponentLog(componentLog);
        }
    }

    /**
     * Adds the given <code>VideoDecoderSessionListener</code> to this oobject.
     * 
     * @param vdsl
     *            the listener to add.
     */
    public void addListener(VideoDecoderSessionListener vdsl) {
        m_listenerList.add(vdsl);
    }

    /**
     * Removes the given <code>VideoDecoderSessionListener</code> object from this one's listener list.
     * 
     * @param vdsl
     *            the video listener to remove.
     */
    public void removeListener(VideoDecoderSessionListener vdsl) {
        m_listenerList.remove(vdsl);
    }

    /**
     * Tells decoders to set/reset debug mode.
     * 
     * @param debugEnabled
     *            whewther to turn on or off debugging.
     */
    public void setDebugEnabled(boolean debugEnabled) {
        m_debugEnabled = debugEnabled;
        for (int i = 0; i < m_decoderList.size(); i++)
            getDecoderAt(i).setDebugEnabled(debugEnabled);
    }

    /**
     * Notifies all listeners of a sessionStateChanged.
     */
    public void fireSessionStateChanged() {

        for (int i = 0; i < m_listenerList.size(); i++) {
            ((VideoDecoderSessionListener) m_listenerList.get(i)).sessionStateChanged(this);
        }

    }

    /**
     * Notifies all listeners of a stepComplete.
     * 
     * @param decoder
     *            the decoder that completed the steps.
     */
    public void fireStepComplete(VideoDecoder decoder) {

        for (int i = 0; i < m_listenerList.size(); i++) {
            ((VideoDecoderSessionListener) m_listenerList.get(i)).stepComplete(this, decoder);
        }

    }

    /**
     * Called when a new packet has arrived.
     */
    public void fireNewPacketReceived() {

        for (int i = 0; i < m_listenerList.size(); i++) {
            ((VideoDecoderSessionListener) m_listenerList.get(i)).newPacketRecieved(this);
        }

    }

    /**
     * Adds a step count to be processed.
     * 
     * @param steps
     *            number to add.
     */
    public void addStepCount(int steps) {

        // A session thread must exist, since its object is the monitor run() waits on.
        synchronized (m_sessionThread) {
            m_stepCount += steps;
            m_sessionThread.notifyAll();
        }

    }

    /**
     * Adds the given frames to the frames to process.
     * 
     * @param frames
     *            int
     */
    public void addFrameCount(int frames) {
        // Same monitor as addStepCount; wakes a paused thread to process frames.
        synchronized (m_sessionThread) {
            m_framesToProcess += frames;
            m_sessionThread.notifyAll();
        }
    }

    /**
     * 
     * @return True if the session is running.
     */
    public boolean isRunning() {
        return (m_threadState == 101
                || m_threadState == 103);
    }

    /**
     * 
     * @return true if the session has stopped.
     */
    public boolean isStopped() {
        return (m_threadState == 102);
    }

    /**
     * Starts a session.
     */
    public void startSession() {

        // A live thread in state 101 or 103 is kept. Otherwise any old thread is stopped and given
        // up to 200 ms to exit.
        if ((m_sessionThread != null) && (!isStopped()) && (m_threadState != 100))
            return;
        else if (m_sessionThread != null) {
            m_sessionThread.stopThread();
            try {
                m_sessionThread.join(200);// Give it a chance to quit.
            } catch (Exception e) {
                // ignored
            }
        }

        m_sessionThread = new SessionThread();
        // The new thread starts paused, so nothing is decoded until resumeSession or a step or
        // frame request.
        m_threadState = 103;// Begin in pause wait state.
        m_sessionThread.start();
        Thread.yield();
        fireSessionStateChanged();
    }

    /**
     * Pauses the session.
     */
    public void pauseSession() {
        // There is no notify here. The running loop sees 103 on its next pass and then blocks.
        m_threadState = 103;// Pause wait state.
        fireSessionStateChanged();
    }

    /**
     * Stops the session.
     */
    public void stopSession() {
        if (m_sessionThread != null) {
            m_sessionThread.stopThread();
            m_sessionThread.interrupt();
        }
    }

    /**
     * Resumes the pause session as long as the session is not already in a running state.
     */
    public void resumeSession() {
        if (m_threadState == 101)
            return;
        else if (m_sessionThread != null && m_threadState == 103) {
            // The state changes under the thread's monitor so that the paused wait in run() wakes
            // and sees 101.
            synchronized (m_sessionThread) {
                m_threadState = 101;
                m_sessionThread.notifyAll();
            }
        } else {
            // There is no usable paused thread, so a new one starts directly in running mode.
            m_sessionThread = new SessionThread();
            m_threadState = 101;
            m_sessionThread.start();
            fireSessionStateChanged();
        }
        fireSessionStateChanged();
    }

    /**
     * Called for both IOExceptions and Throwables. Subclasses can process errors and return true to continue or
     * false to stop.
     * 
     * @param t
     *            the error.
     * @return boolean true if the decoder should be retried.
     */
    protected boolean decoderError(Throwable t) {
        t.printStackTrace();
        // IOException ends the session thread; any other Throwable lets the loop retry. For
        // example, a -1 result from nextStep in running mode stops decoding for good.
        return !(t instanceof IOException);
    }

    /**
     * Creates a new VideoPacket of the given class object.
     * 
     * @param packetClass
     *            the VideoPacket class to create.
     * @return the newly created packet.
     */
    public VideoPacket newVideoPacket(Class packetClass) {
        return m_kvmSession.getVideoPacketFactory().newVideoPacket(packetClass);
    }

    /**
     * Callback for decoders/streams to release packets that have been queued. Returns the completed packet to the
     * packet factory to be reused some time later.
     * 
     * @param packet
     *            the completed video packet.
     */
    public void videoPacketReleased(VideoPacket packet) {
        m_packetFactory.videoPacketReleased(packet);
    }

    /**
     * Pushes the given packet to the end of the list.
     * 
     * @param packet
     *            VideoPacket
     */
    public void pushPacket(VideoPacket packet) {

        synchronized (m_packetList) {
            m_packetList.addElement(packet);
            // Wakes getNextPacket if it is waiting on an empty queue.
            m_packetList.notifyAll();
        }
    }

    /**
     * Releases the current packet and takes the next one from the queue. Blocks while no packet is available;
     * if the session is stopped meanwhile, the current packet is set to null and the method returns.
     * 
     */
    public void getNextPacket() {

        // The finished packet goes back to the session's packet factory before the wait, so it is
        // never held while blocking.
        if (m_currentPacket != null) {
            m_kvmSession.getVideoPacketFactory().videoPacketReleased(m_currentPacket);
        }
        // Waits in 1000 ms slices, so a stop (state 102) is seen within about a second even with
        // no notify. Each pass wakes waiters in waitForDecoderInputConsumed, since the queue is
        // empty at this point.
        while (m_packetList.size() == 0) {
            if (m_threadState == 102) {
                // On stop the current packet is null, so callers must not assume a packet after
                // this returns.
                m_currentPacket = null;
                return;
            }
            synchronized (m_decoderInputConsumedMonitor) {
                m_decoderInputConsumedMonitor.notifyAll();
            }
            try {
                synchronized (m_packetList) {
                    // A packet pushed since the check above is taken without waiting.
                    if (m_packetList.size() == 0)
                        m_packetList.wait(NEXT_PACKET_TIMEOUT);
                }
            } catch (java.lang.InterruptedException ie) {
                // nothing to do
            }
        }

        // The emptiness check above is made outside this lock, so this removal relies on only one
        // thread taking packets.
        synchronized (m_packetList) {
            m_currentPacket = (VideoPacket) m_packetList.remove(0);
        }

        // Wakes anyone waiting for room in the queue.
        synchronized (m_packetRemovedMonitor) {
            m_packetRemovedMonitor.notifyAll();
        }

        m_packetCount++;
        // Encoded bytes are counted when a packet is taken, not when its decoding finishes.
        m_encodedByteCount += m_currentPacket.getVideoDataLength();

    }

    /**
     * @see VideoDecoderSession#waitForDecoderInputConsumed(int)
     */
    public void waitForDecoderInputConsumed(int maxWaitTime) {
        synchronized (m_decoderInputConsumedMonitor) {
            try {
                // Returns at once if nothing is queued. Otherwise it waits until getNextPacket
                // finds the queue empty or maxWaitTime ms pass; under Object.wait, 0 means wait
                // with no limit.
                if (m_packetList.size() != 0) {
                    m_decoderInputConsumedMonitor.wait(maxWaitTime);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Does nothing.
     */
    public void notifyFrameBoundaryDetected() {

    }

    /**
     * Does nothing.
     */
    public void incrementByteCount(int numBytes) {

    }

    /**
     * @see VideoDecoderSession#getDecodedStepCount()
     */
    public int getDecodedStepCount() {
        return m_decodedStepCount;
    }

    /**
     * Gets the debug enabled flag.
     * 
     * @return true if debug mode is enabled.
     */
    public boolean isDebugEnabled() {
        return m_debugEnabled;
    }

    class SessionThread extends Thread {

        /**
         * Set by other threads and read by the loop in run().
         */
        volatile boolean m_stopThread = false;

        /**
         * Creates a new SessionThread instance.
         */
        public SessionThread() {
            super("Video Decoder");
        }

        /**
         * Stops the current thread.
         */
        public void stopThread() {
            // The order matters. State 102 makes getNextPacket give up, notifyAll wakes the paused
            // wait in run(), and interrupt breaks a wait on m_packetList.
            m_stopThread = true;
            m_threadState = 102;
            synchronized (this) {
                this.notifyAll();
            }

            this.interrupt();
        }

        /**
         * Main loop for the thread.
         */
        public void run() {

            m_kvmSession.getDebugLog().println("Video Session: Starting session thread.");

            // The first packet is fetched before the loop. This blocks until one is pushed or the
            // session stops.
            getNextPacket();

            while (!m_stopThread) {
                try {

                    // Paused with no steps or frames requested: block until addStepCount,
                    // addFrameCount, resumeSession or stopThread calls notifyAll on this thread
                    // object. The check is made under that lock, so no notify falls between it and
                    // the wait. An interrupt here lands in the catch below as a non-IO error, so the
                    // loop continues and then checks m_stopThread.
                    synchronized (this) {
                        if ((m_threadState == 103) && (m_stepCount == 0) && (m_framesToProcess == 0)) {
                            this.wait();
                        }
                    }
                    // With no decoder the thread is forced into pause, and it then blocks at the
                    // wait above.
                    if (m_activeDecoder == null) {
                        m_threadState = 103;
                        continue;
                    }

                    // Running mode decodes without pause and ignores the step and frame requests.
                    if ((m_threadState == 101)) {
                        int decoded_pixels = m_activeDecoder.nextStep();
                        // -4 means the decoder used up the current packet; fetch the next one and
                        // go on. -1 becomes an IOException, which decoderError treats as fatal, so
                        // the thread leaves the loop and the session ends in state 102.
                        if (decoded_pixels == -4) {
                            // The decoder ran out of packet data.
                            getNextPacket();
                        } else if (decoded_pixels == -1) {
                            // The decoder could not continue with the data; treated as an I/O error.
                            throw new IOException("Decoder error");
                        } else {
                            // For example, 100 pixels at 4 bytes per pixel adds 400 to the decoded
                            // byte count.
                            m_pixelCount += decoded_pixels;
                            m_decodedByteCount += decoded_pixels
                                    * m_activeDecoder.getBytesPerPixel();
                        }

                        continue;
                    }

                    // Step mode runs while paused. The pending steps are moved to a local count
                    // under the thread's lock, so steps added meanwhile are picked up on the next
                    // pass. stepComplete and the region update fire once, only when no steps or
                    // frames are left.
                    if ((m_threadState == 103) && ((m_stepCount > 0) || (m_framesToProcess > 0))) {

                        int current_count = 0;

                        while (!m_stopThread) {
                            synchronized (this) {
                                current_count += m_stepCount;
                                m_stepCount = 0;
                            }

                            // Make sure we're posting back steps before frames.
                            if ((current_count == 0) && (m_framesToProcess == 0)) {
                                fireStepComplete(m_activeDecoder);
                                m_activeDecoder.getVideoModel().fireVideoRegionUpdated();
                                break;
                            }

                            // A step that returns -4 still uses up one step.
                            while (current_count > 0) {
                                int decoded_pixels = m_activeDecoder.nextStep();
                                current_count--;
                                if (decoded_pixels == -4) {
                                    getNextPacket();
                                } else if (decoded_pixels == -1) {
                                    throw new IOException("Decoder error");
                                } else {
                                    m_pixelCount += decoded_pixels;
                                    m_decodedByteCount += decoded_pixels
                                            * m_activeDecoder.getBytesPerPixel();
                                }
                            }

                            // m_framesToProcess is only counted down by frameCompleteAction. For
                            // example, addFrameCount(2) keeps decoding until the video model
                            // reports two completed frames, or until the session is stopped.
                            while ((m_framesToProcess > 0) && !m_stopThread) {
                                int decoded_pixels = m_activeDecoder.nextStep();
                                if (decoded_pixels == -4) {
                                    getNextPacket();
                                } else if (decoded_pixels == -1) {
                                    throw new IOException("Decoder error");
                                } else {
                                    m_pixelCount += decoded_pixels;
                                    m_decodedByteCount += decoded_pixels
                                            * m_activeDecoder.getBytesPerPixel();
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    if (decoderError(t)) {
                        continue;
                    }
                    break;
                }
            }

            // Reached on stop or on a fatal error. State 102 lets startSession build a new thread
            // and makes isRunning false; a thread already replaced leaves the state to its successor.
            if (m_sessionThread == this)
                m_threadState = 102;
            isStopped();

            fireSessionStateChanged();
        }
    }

    class MyVideoDataListener implements VideoDataListener {

        /**
         * @see VideoDataListener#videoPropertyChanged()
         */
        public void videoPropertyChanged() {
        }

        /**
         * @see VideoDataListener#videoSizeChanged(int, int)
         */
        public void videoSizeChanged(int width, int height) {
        }

        /**
         * @see VideoDataListener#videoRegionUpdated(int, int, int, int)
         */
        public void videoRegionUpdated(int x, int y, int width, int height) {
        }

        /**
         * Does nothing.
         */
        public void propertyChanged(String propertyName, Object oldValue, Object newValue) {
        }

        /**
         * @see VideoDataListener#frameCompleteAction()
         */
        public void frameCompleteAction() {
            m_frameCount++;
            // Keeps the frame request count from going below zero when frames complete with none
            // requested.
            if (m_framesToProcess > 0)
                m_framesToProcess--;
        }

        /**
         * @see VideoDataListener#newFrameAction()
         */
        public void newFrameAction() {
        }

    }

}
