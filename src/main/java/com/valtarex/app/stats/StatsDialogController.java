/*
 * Drives the connection statistics dialog. showDialog builds the dialog once, then replaces any
 * running StatsThread with a fresh one. That thread wakes every averaging interval and samples the
 * session's video decoder counters into a ring buffer. It averages them into frame rate,
 * bandwidth, packet rate and compression ratio, stores these as properties, and queues a dialog
 * refresh on the Swing event thread. Closing the window or pressing OK sets the thread's stop
 * flag.
 */
package com.valtarex.app.stats;

import com.valtarex.app.Controller;
import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.VideoDecoderSession;
import com.valtarex.kvm.base.ui.ViewerMainController;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Controller for Connection Statistics dialog
 */
public class StatsDialogController extends Controller
{

    /**
     * Property keys under which StatsThread publishes each computed value.
     */
    public static final String PROP_FRAME_RATE = "frameRate";
    public static final String PROP_BANDWIDTH = "bandwidth";
    public static final String PROP_COMPRESSION = "compressionRatio";
    public static final String PROP_PACKET_RATE = "packetRate";

    protected StatsThread m_updateThread;
    protected UpdateDialogRunnable m_updateRunnable;
    protected Action m_okAction;


    public StatsDialogController(ViewerMainController mainController)
    {
        super("StatsDialogController", (Controller)mainController);
        m_updateThread = new StatsThread();
        m_updateRunnable = new UpdateDialogRunnable();
        m_okAction = new OKAction();
    }


    public ViewerMainController getMainController()
    {
        return (ViewerMainController)m_parentController;
    }

    /**
     * Builds the dialog and its window listener only on the first call; later calls just restart
     * sampling and show the same dialog.
     */
    public void showDialog()
    {
        if (m_view == null)
        {
            m_view = new ViewerStatsDialog(this, false);
            ((JDialog)m_view).setTitle(m_parentController.getResource("MenuItem_StatsDialog"));
            ((JDialog)m_view).addWindowListener(new WindowListener()
          {
            public void windowActivated(WindowEvent e) {}
            public void windowClosed(WindowEvent e)
            {
                m_updateThread.stopThread();
            }
            public void windowClosing(WindowEvent e)
            {
                m_updateThread.stopThread();
            }
            public void windowDeactivated(WindowEvent e) {}
            public void windowDeiconified(WindowEvent e) {}
            public void windowIconified(WindowEvent e) {}
            public void windowOpened(WindowEvent e) {}
          });
        }
        // A Thread can run only once, so each show flags the old sampler to stop and starts a new
        // one whose buffer begins empty.
        if (m_updateThread != null)
        {
            m_updateThread.stopThread();
        }
        m_updateThread = new StatsThread();
        m_updateThread.start();
        m_view.setVisible(true);

    }

    class OKAction extends AbstractAction
    {
        OKAction()
        {
            super("OK");
        }

        public void actionPerformed( ActionEvent evt )
        {
            // Hiding fires neither windowClosing nor windowClosed, so the sampler is stopped here
            // explicitly; the view is kept for the next showDialog.
            m_view.setVisible(false);
            m_updateThread.stopThread();
        }
    }

    /**
     * Posted through invokeLater so the dialog is refreshed on the Swing event thread, not on the
     * sampling thread.
     */
    class UpdateDialogRunnable implements Runnable
    {
        public void run()
        {
            ((ViewerStatsDialog)m_view).updateDialog();
        }
    }

    /**
     * Background sampler. The arrays below form a ring buffer with one slot per sample, and they
     * are touched only while holding this thread's own monitor.
     */
    class StatsThread extends Thread
    {
        /**
         * Volatile so a stop request from the event thread is seen at the next loop check; the
         * thread may still finish its current sleep and cycle first.
         */
        protected volatile boolean m_stopThread = false;

        protected int[] m_frameCount;
        protected int[] m_packetCount;
        protected long[] m_decBytes;
        protected long[] m_encBytes;

        protected int m_runningAverageCount = 10;
        protected int m_runningAverageInterval = 1000; // milliseconds

        /**
         * m_dataCount is how many slots hold samples, growing to the slot count and then staying
         * there; m_dataIndex is the last written slot, or -1 before the first.
         */
        protected int m_dataCount = 0;
        protected int m_dataIndex = -1;

        public StatsThread()
        {
            super("KVMSession Stats Update");
            // Five one-second slots, so once the buffer is full the values average the last five
            // seconds.
            setup( 5, 1000 );
        }

        /**
         * Reallocates every buffer and clears both counters; it is synchronized on the same
         * monitor as the sampling cycle, so the arrays never change mid-cycle.
         */
        public synchronized void setup(int avgCount, int avgInterval )
        {
            m_runningAverageCount = avgCount;
            m_runningAverageInterval = avgInterval;
            m_dataCount = 0;
            m_dataIndex = -1;
            m_frameCount = new int[m_runningAverageCount];
            m_packetCount = new int[m_runningAverageCount];
            m_encBytes = new long[m_runningAverageCount];
            m_decBytes = new long[m_runningAverageCount];
        }

        public void stopThread()
        {
            m_stopThread = true;
        }

        /**
         * Waits one averaging interval, then updates the view with the
         * FrameRate, Bandwidth, Packet rate and Compression ratio values
         * from the device once per cycle.
         */
        public
        void run()
        {
            VideoDecoderSession decoderSession = null;
            while (m_stopThread == false)
            {
                try
                {
                    try
                    {
                        // An interrupt only cuts the wait short: the exception is swallowed and
                        // the loop goes on, so interrupting alone does not stop the thread.
                        sleep( m_runningAverageInterval );
                    }
                    catch ( java.lang.InterruptedException ie )
                    {
                    }

                    synchronized (this)
                    {
                        // get the main controller from this controller's parent
                        ViewerMainController mainController = (ViewerMainController)m_parentController;
                        KvmSession session = mainController.getKVMSession();

                        if( session == null ) {
                            continue;
                        }

                        // if decoderSession has never been set up
                        if (decoderSession == null) {
                            // get the kvm client session
                            VideoDecoderSession temp = session.getVideoDecoderSession();

                            // if decoderSession is not null
                            if (temp != null) {
                                // set the decoderSession field to be used later
                                decoderSession = temp;
                                // reset the Stats of the decoderSession
                                decoderSession.resetStats();
                            }

                            // otherwise do nothing, we will try again in the next cycle
                            continue;
                        } else {
                            // Later cycles fetch the decoder session again each time, so a
                            // replaced decoder is picked up; the counters read cover the span
                            // since the last resetStats.
                            decoderSession = session.getVideoDecoderSession();
                            // Circular index: with five slots the sixth sample lands back in slot
                            // 0, overwriting the oldest one.
                            m_dataIndex++;
                            if( m_dataIndex >= m_runningAverageCount )
                            {
                                m_dataIndex = 0;
                            }
                            m_frameCount[m_dataIndex] = decoderSession.getFrameCount();
                            m_packetCount[m_dataIndex] = decoderSession.getPacketCount();
                            m_decBytes[m_dataIndex] = decoderSession.getDecodedByteCount();
                            m_encBytes[m_dataIndex] = decoderSession.getEncodedByteCount();
                            // reset the Stats of the decoderSession
                            decoderSession.resetStats();
                        }

                        // Tracks filled slots: after three samples the count is 3, and once the
                        // index has wrapped the count stays at the slot count.
                        if( (m_dataIndex + 1) > m_dataCount )
                        {
                            m_dataCount = m_dataIndex + 1;
                        }

                        int totalFrames = 0;
                        int totalPackets = 0;
                        double totalEncBytes = 0.0;
                        double totalDecBytes = 0.0;
                        for( int i=0; i<m_dataCount; i++ )
                        {
                            totalFrames += m_frameCount[i];
                            totalPackets += m_packetCount[i];
                            totalEncBytes += m_encBytes[i];
                            totalDecBytes += m_decBytes[i];
                        }

                        // Compute the Frame Rate in frames/second
                        double avgSeconds = (double)((m_dataCount * m_runningAverageInterval) / 1000);
                        // avgSeconds is the covered span in whole seconds, from integer division: 3
                        // samples at 1000 ms give 3.0. With an interval under 1000 ms and one
                        // sample, it is 0 and these rates become infinite or NaN.
                        double frameRate = totalFrames / avgSeconds;
                        double packetRate = totalPackets / avgSeconds;
                        // Percent of decoded bytes saved by encoding, or 0 when nothing was
                        // decoded: 1000 decoded and 250 encoded give (1000 - 250) / 1000 * 100 =
                        // 75.0.
                        double compressionRatio = (totalDecBytes == 0 ? 0 :
                            ((totalDecBytes - totalEncBytes) / totalDecBytes * 100.0));
                        // Encoded bytes per second, truncated to a whole number by the int cast
                        // before being stored as a double.
                        double bw = (int)(totalEncBytes / (avgSeconds));

                        // update the View properties
                        setProperty(PROP_FRAME_RATE, new Double(frameRate));
                        setProperty(PROP_BANDWIDTH, new Double(bw));
                        setProperty(PROP_PACKET_RATE, new Double(packetRate));
                        setProperty(PROP_COMPRESSION, new Double(compressionRatio));

                        SwingUtilities.invokeLater( m_updateRunnable );
                    }
                }
                catch (Throwable ex)
                {
                    // Any failure in a cycle is printed, and the loop keeps running until stopped.
                    ex.printStackTrace();
                }
            }
        }
    }
}
