package com.valtarex.kvm.base;

import com.valtarex.kvm.base.event.VideoDecoderSessionListener;
import com.valtarex.kvm.base.util.ComponentLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** 
 * Drives one or more {@link VideoDecoder}s according to the criteria of the video data.
 */
public abstract class AbstractVideoDecoderSession implements VideoDecoderSession
{
    /** maximum number of buffered packets */
    public static final int PACKET_LIMIT=10;

    /**
     * The thread state: 100 not ready, 101 running, 102 stopped, 103 paused. If the state is stopped, a new thread will be started
     * for any request. In any other state, a request to run or pause will attempt to reuse the current thread
     */
    volatile int m_threadState=100;

    /** The KVM session which this object is a part of */
    protected KvmSession m_kvmSession;

    /** The list of video decoders associated with this object. */
    protected ArrayList m_decoderList=new ArrayList();

    /** logger used for the video decoder sessions */
    protected ComponentLog m_componentLog;

    /** The current session thread. */
    protected SessionThread m_sessionThread;

    /** The current list of session listeners. */
    protected List m_listenerList = new Vector();

    /** The buffer to hold our packets */
    protected Vector m_packetList = new Vector();

    /** the amount of time we will wait for the next packet */
    public static final int NEXT_PACKET_TIMEOUT = 1000;

    /** keep track of how many packets we have seen */
    protected int m_packetCount=0;

    /** keep track of how much encoded data was received */
    protected long m_encodedByteCount=0;

    /** keep track of how much data was decoded  */
    protected long m_decodedByteCount=0;

    /** keep track of how many pixels were decomposed into */
    protected long m_pixelCount=0;

    /** notified when a packet is removed from the buffer */
    protected Object m_packetRemovedMonitor=new Object();

    /** the packet currently being processed */
    protected VideoPacket m_currentPacket;

    /** notified when the packet buffer has been consumed */
    protected Object m_decoderInputConsumedMonitor=new Object();

    /** used to keep track of how many steps we have left */
    protected int m_pendingStepCount=0;

    /** keeps track of the number of decoded steps. */
    protected int m_decodedStepCount=0;

    /** keeps track of the number of frames we have seen */
    protected int m_frameCount=0;

    /** used to keep track of how many frames we should process before stopping */
    protected int m_frameToProcess=0;

    /** our interface for video model updates */
    protected VideoDataListener m_myVideoDataListener = new MyVideoDataListener();

    /** whether debug output is enabled */
    protected boolean m_debugEnabled=false;

    /**
     * The thread that drives the decoders for the protocol
     */
    class SessionThread extends Thread
    {
        /** used to stop this thread */
        volatile boolean m_stopThread=false;

        /**
         * Constructs the session thread.
         */
        public SessionThread()
        {
            super( "Video Decoder" );

        }

        /**
         * Fires when it's time to stop the thread
         */
        public void stopThread()
        {
            // The flag is set first so that whichever wake-up comes next, the notifyAll for the
            // paused wait or the interrupt for other blocking calls, finds it set.
            m_stopThread=true;
            synchronized ( this )
            {
                notifyAll();
            }
            interrupt();
        }

        /**
         * The code that will be run in a thread
         */
        public void run()
        {
            // Blocks until a first packet is pushed, so the loop never steps without a current
            // packet.
            m_kvmSession.getDebugLog().println( "Video Session: Starting session thread." );
            getNextPacket();
            while ( !m_stopThread )
            {
                try
                {
                    // when paused and we have no work to do, wait until notified
                    synchronized ( this )
                    {
                        // Woken by addStepCount, addFrameCount, resumeSession and stopThread,
                        // which all notify on this thread object; checked under that lock so no
                        // notify falls between the check and the wait.
                        if ( m_threadState == 103 && m_pendingStepCount == 0 && m_frameToProcess == 0 )
                        {
                            wait();
                        }
                    }

                    // Running decodes continuously; -4 means the current packet is used up and the
                    // next one is fetched, blocking while the buffer is empty.
                    if ( m_threadState == 101 )
                    {
                        // -4: the current packet has no more data
                        if ( nextStep()==-4 )
                        {
                            getNextPacket();
                        }
                    }
                    else if ( m_threadState == 103 )
                    {
                        // we are paused but have got some work to do
                        if ( m_pendingStepCount > 0 || m_frameToProcess > 0 )
                        {
                            int pendingStepCount = 0;

                            while ( !m_stopThread )
                            {
                                synchronized ( this )
                                {
                                    // Requests are drained under the same lock addStepCount uses
                                    // and added to the local total, so steps requested while
                                    // decoding are picked up on the next pass instead of being
                                    // lost.
                                    pendingStepCount += m_pendingStepCount;
                                    m_pendingStepCount = 0;
                                }

                                // we do this so we can adjust our stepping while we are working, so we keep stepping if we were asked to while we are decoding.
                                if ( pendingStepCount == 0 && m_frameToProcess == 0 )
                                {
                                    // The pass ends only when no steps and no frames remain;
                                    // listeners then hear stepComplete, and the video model must
                                    // be non-null for the region update.
                                    fireStepComplete();
                                    m_kvmSession.getVideoModel().fireVideoRegionUpdated();
                                    break;
                                }

                                while ( pendingStepCount > 0 && !m_stopThread )
                                {
                                    int status = nextStep();
                                    // Every nextStep call counts as one step, whatever status it
                                    // returns.
                                    pendingStepCount--;
                                    if ( status == -4 )
                                    {
                                        getNextPacket();
                                    }
                                }

                                // m_frameToProcess drops only in newFrameAction, called by the
                                // video model, so this loop runs until the decoders have produced
                                // that many new frames, or until the thread is stopped.
                                while ( m_frameToProcess > 0 && !m_stopThread )
                                {
                                    if ( nextStep()==-4 )
                                    {
                                        getNextPacket();
                                    }
                                }
                            }
                        }
                    }
                }
                catch ( Throwable t )
                {
                    // IOException and RuntimeException end the loop through decoderError; any
                    // other Throwable, including the InterruptedException from wait() when
                    // stopThread interrupts, lets the loop run again and re-check m_stopThread.
                    t.printStackTrace();
                    if ( !decoderError( t ) )
                    {
                        break;
                    }
                }
            }
            // the thread was stopped or a decoder error ended it, so set state to stopped
            m_threadState = 102;
            isStopped();
            // The state is already 102 when listeners are told, so they see the session as
            // stopped.
            fireSessionStateChanged();
        }

    }

    /**
     * @param kvmSession
     */
    public AbstractVideoDecoderSession( KvmSession kvmSession )
    {
        m_kvmSession = kvmSession;
        // The session's video model must already exist; registering here is what lets
        // newFrameAction count frames and reduce m_frameToProcess.
        m_kvmSession.getVideoModel().addListener( m_myVideoDataListener );
    }

    /**
     * Return the current video packet.
     * @return the current video packet.
     */
    public VideoPacket getCurrentVideoPacket()
    {
        return m_currentPacket;
    }

    /**
     * @param decoder
     */
    public void addDecoder( VideoDecoder decoder )
    {
        throw new RuntimeException( "Not implemented." );
    }
    
    /**
     * @return int
     */
    public int getDecoderCount()
    {
        return 0;
    }

    /**
     * @param i
     */
    public VideoDecoder getDecoderAt(int i)
    {
        throw new RuntimeException( "Not implemented." );
    }
    
    /**
     * @return VideoDecoder
     */
    public VideoDecoder getActiveDecoder()
    {
        return null;
    }

    /**
     * @param componentLog
     */
    public void setComponentLog( ComponentLog componentLog )
    {
        m_componentLog = componentLog;
        //set component log for each decoder
        for (int decoderIndex = 0; decoderIndex < getDecoderCount(); decoderIndex++)
        {
            // With the base getDecoderCount returning 0, no decoder is touched unless a subclass
            // overrides both getDecoderCount and getDecoderAt.
            getDecoderAt(decoderIndex).setComponentLog(componentLog);
        }
    }

    /**
     * @return ComponentLog
     */
    public ComponentLog getLog()
    {
        return m_componentLog;
    }

    /**
     * @param l
     */
    public void addListener( VideoDecoderSessionListener l )
    {
        m_listenerList.add(l );
    }

    /**
     * @param l
     */
    public void removeListener( VideoDecoderSessionListener l )
    {
        m_listenerList.remove( l );
    }

    /**
     * @param enableLogging
     */
    public void setDebugEnabled( boolean enableLogging )
    {
        m_debugEnabled=enableLogging;
    }

    /**
     * @return boolean
     */
    public boolean isDebugEnabled()
    {
        return m_debugEnabled;
    }

    /**
     * Notifies listeners that the session state changed.
     */
    public void fireSessionStateChanged()
    {
        for ( int i = 0; i < m_listenerList.size(); i++ )
        {
            ( (VideoDecoderSessionListener)m_listenerList.get( i ) ).sessionStateChanged( this );
        }
    }

    /**
     * Notifies listeners that a new packet was received.
     */
    public void fireNewPacketReceived()
    {
        for ( int i = 0; i < m_listenerList.size(); i++ )
        {
            ( (VideoDecoderSessionListener)m_listenerList.get( i ) ).newPacketRecieved( this );
        }
    }

    /**
     * Notifies listeners that the requested steps are complete.
     */
    public void fireStepComplete()
    {
        for ( int i = 0; i < m_listenerList.size(); i++ )
        {
            ( (VideoDecoderSessionListener)m_listenerList.get( i ) ).stepComplete( this, null );
        }
    }

    /**
     * @param steps
     */
    public void addStepCount( int steps )
    {
        // Synchronizing on a null thread throws NullPointerException, so the session must have
        // been started or resumed first; this is the monitor the paused thread waits on.
        synchronized( m_sessionThread )
        {
            m_pendingStepCount += steps;   
            m_sessionThread.notifyAll();
        }
    }

    /**
     * Adds to the number of frames to process.
     * @param count
     */
    public void addFrameCount(int count)
    {
        synchronized( m_sessionThread )
        {
           m_frameToProcess += count;
           m_sessionThread.notifyAll();
        }
    }

    /**
     * @return boolean
     */
    public boolean isRunning()
    {
        // Paused counts as running; only the not-ready and stopped states do not.
        return m_threadState == 101 || m_threadState == 103;
    }

    /**
     * @return boolean
     */
    public boolean isStopped()
    {
        return m_threadState == 102;
    }

    public void startSession()
    {
        // Returns early while a thread exists and is running or paused; a new thread is made only
        // when there is none, it has stopped, or the state is not ready.
        if ( m_sessionThread != null && !isStopped() && m_threadState != 100 )
        {
            return;
        }
        
        if ( m_sessionThread != null )
        {
            // The old thread is asked to stop and given up to 200 ms; it may still be alive when
            // the new one starts.
            m_sessionThread.stopThread();
            try
            {
               // give the old thread a moment to finish
               m_sessionThread.join(200);
            }
            catch(Exception e)
            {
            }
        }

        m_sessionThread = new SessionThread();
        // The state is set before start() so the new thread begins paused, decoding only for
        // requested steps or frames until resumeSession.
        m_threadState = 103;
        m_sessionThread.start();
        // Gives the new thread a chance to run before listeners are told.
        Thread.yield();
        fireSessionStateChanged();
    }

   public void pauseSession()
   {
       // No notify is needed: a running thread reads the state on its next pass and then waits if
       // it has no work.
       m_threadState = 103;
       fireSessionStateChanged();
   }

    public void stopSession()
    {
        // The state is not changed here; it becomes 102 only when run() exits.
        if ( m_sessionThread != null )
        {
            m_sessionThread.stopThread();
            m_sessionThread.interrupt();
        }
    }

    public void resumeSession()
    {
        // Already running, so there is nothing to do and no event.
        if ( m_threadState == 101 )
        {
            return;
        }

        if ( m_sessionThread != null && m_threadState == 103 )
        {
            synchronized ( m_sessionThread )
            {
                // Changed under the thread's monitor so the paused wait wakes and sees the running
                // state.
                m_threadState = 101;
                m_sessionThread.notifyAll();
            }
        }
        else
        {
            // With no usable paused thread, a fresh one starts directly in the running state.
            m_sessionThread = new SessionThread();
            m_threadState = 101;
            m_sessionThread.start();
            fireSessionStateChanged();
        }
        fireSessionStateChanged();
    }

    /**
     * Prints the error and returns whether the session thread should keep running.
     * @param t
     */
    protected boolean decoderError( Throwable t )
    {
        t.printStackTrace();
        // True means keep running, which holds only for throwables that are neither IOException
        // nor RuntimeException, such as an Error or an InterruptedException.
        return !(t instanceof IOException || t instanceof RuntimeException );
    }

    /**
     * @return
     */
    public VideoPacket newVideoPacket()
    {
        throw new RuntimeException( "Not implemented." );
    }

    /**
     * Save off the packet in our packet buffer
     * @param vp
     */
    public void pushPacket( VideoPacket vp )
    {
         synchronized ( m_packetList )
         {
             m_packetList.addElement( vp );
             // Wakes getNextPacket if it is waiting on an empty buffer.
             m_packetList.notifyAll();
         }
    }

    /**
     * Get the next packet that we are supposed to process
     */
    public void getNextPacket()
    {
        // Re-checked after every wake-up, since wait can return spuriously; before each wait,
        // callers of waitForDecoderInputConsumed are told the buffer is empty. An interrupt, from
        // stopThread, ends the wait without a packet.
        while ( m_packetList.size() == 0 )
        {
            synchronized ( m_decoderInputConsumedMonitor )
            {
                // tell anyone waiting that we have consumed all of our packets
                m_decoderInputConsumedMonitor.notifyAll();
            }

            try
            {
                synchronized ( m_packetList )
                {
                    // wait for a packet to be pushed, unless one came since the check above
                    if ( m_packetList.size() == 0 )
                    {
                        m_packetList.wait();
                    }
                }
            }
            catch ( InterruptedException ie )
            {
                // the thread is being stopped
                return;
            }
        }

        synchronized ( m_packetList )
        {
            // Packets are taken in the order they were pushed.
            m_currentPacket = (VideoPacket)m_packetList.remove( 0 );
        }

        synchronized ( m_packetRemovedMonitor )
        {
            // someone is waiting on a changed packet notify them
            m_packetRemovedMonitor.notifyAll();
        }

        m_packetCount++;
        // Counts encoded bytes as reported by the packet, before decoding.
        m_encodedByteCount += m_currentPacket.getVideoDataLength();

        // fire that we have a new packet
        fireNewPacketReceived();
    }

    /**
     * Waits up to the given time for the packet buffer to be consumed.
     * @param millis the maximum time to wait
     */
    public void waitForDecoderInputConsumed(int millis)
    {
        synchronized ( m_decoderInputConsumedMonitor )
        {
            try
            {
                // Waits only while packets remain and returns after millis even if they are not
                // consumed; a millis of 0 waits until notified.
                if (m_packetList.size() != 0)
                {
                    m_decoderInputConsumedMonitor.wait(millis);
                }
            }
            catch ( Throwable t )
            {
                t.printStackTrace();
            }
        }
    }

    /**
     * Performs one decoder step.
     * @return the step status; -4 when the current packet has no more data.
     */
    public  abstract int nextStep();

    /**
     * @return
     */
    public int getDecodedStepCount()
    {
        return m_decodedStepCount;
    }

    /**
     * @return
     */
    public int getFrameCount()
    {
        return m_frameCount;
    }

    /**
     * @return long
     */
    public long getEncodedByteCount()
    {
        return m_encodedByteCount;
    }

    /**
     * @return long
     */
    public long getDecodedByteCount()
    {
        return m_decodedByteCount;
    }

    /**
     * @return int
     */
    public int getPacketCount()
    {
        return m_packetCount;
    }

    /**
     * @return long
     */
    public long getPixelCount()
    {
        return m_pixelCount;
    }

    /**
     * Initialize all stats to 0.
     */
    public void resetStats()
    {
        // m_decodedStepCount and the pending step and frame counts are left as they are.
        m_frameCount = 0;
        m_encodedByteCount = 0;
        m_decodedByteCount = 0;
        m_packetCount = 0;
        m_pixelCount = 0;
    }

    /**
     * @return the kvm session that owns this object
     */
    public KvmSession getKVMSession()
    {
        return m_kvmSession;
    }

    /**
     * Interface used by the video model to fire its video updates.
     */
    class MyVideoDataListener implements VideoDataListener
    {

        public void frameCompleteAction()
        {
        }

        public void newFrameAction()
        {
            // Clamped at zero so frames arriving with nothing requested never make the count
            // negative; m_frameCount counts every frame.
            if ( m_frameToProcess > 0 )
            {
                m_frameToProcess--;
            }
            m_frameCount++;
        }

        public void propertyChanged( String propertyName, Object oldValue, Object newValue )
        {
        }

        public void videoPropertyChanged()
        {
        }

        public void videoRegionUpdated( int x, int y, int w, int h )
        {
        }

        public void videoSizeChanged( int width, int height )
        {
        }
    }

    /**
     *
     */
    public void notifyFrameBoundaryDetected()
    {
        //this is just a hook for those that want to use it.
    }
}
