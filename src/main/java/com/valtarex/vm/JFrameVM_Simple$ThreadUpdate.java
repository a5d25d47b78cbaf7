/*
 * Background thread that, while the session on frame.c runs, refreshes the details table about
 * every 100 ms. For each remote drive with a local mapping it writes the bytes-read count into the
 * column 2 JLabel and, when JFrameVM_Simple._access$300() is true, the bytes-written count into
 * column 3, firing a cell update for each. It ends once isSessionRunning() turns false.
 */
package com.valtarex.vm;

import javax.swing.JLabel;

class JFrameVM_Simple$ThreadUpdate extends Thread {

    private JFrameVM_Simple$ThreadUpdate(JFrameVM_Simple jframevm_simple) {
        
        super();
        frame = jframevm_simple;
        
    }

    JFrameVM_Simple$ThreadUpdate(JFrameVM_Simple jframevm_simple, JFrameVM_Simple$1 obj) {
        
        this(jframevm_simple);
        
    }

    public void run() {
        
        boolean flag = JFrameVirtualMedia.H;
        while(frame.c.isSessionRunning())
        {
            // refresh the byte counters up to ten times before rechecking the session
            int i = 10;
            // Rechecking isSessionRunning() on each pass lets the thread stop within one pass,
            // about 100 ms plus the update work, after the session ends.
            while(frame.c.isSessionRunning())
            {
                if(flag)
                    continue;
                if(i-- <= 0)
                    break;
                try
                {
                    // An interrupt only cuts the current sleep short; the loop keeps going.
                    Thread.sleep(100L);
                } catch(InterruptedException interruptedexception) { }
                // The cast requires frame.k to hold a JFrameVM_Simple$TableModelDetails whose rows
                // were filled by init, because the labels fetched below are then set in place.
                JFrameVM_Simple$TableModelDetails tablemodeldetails = (JFrameVM_Simple$TableModelDetails)frame.k.getModel();
                for(int j = 0; j < frame.c.getNumberRemoteDrives(); j++)
                {
                    LocalDrive localdrive = frame.d.getRemoteDriveToLocalDriveMapping(j);
                    // Drives with no local mapping keep whatever their labels already show.
                    if(localdrive != null)
                    {
                        long l = frame.c.getBytesRead(j);
                        ((JLabel)tablemodeldetails.getValueAt(j, 2)).setText((new StringBuilder()).append("").append(l).toString());
                        tablemodeldetails.fireTableCellUpdated(j, 2);
                        
                        // Column 3 exists only when the model was built with four columns, which
                        // its constructor ties to this same _access$300() test.
                        if(JFrameVM_Simple._access$300())
                        {
                            long l1 = frame.c.getBytesWritten(j);
                            ((JLabel)tablemodeldetails.getValueAt(j, 3)).setText((new StringBuilder()).append("").append(l1).toString());
                            tablemodeldetails.fireTableCellUpdated(j, 3);
                        }
                    }
                }
            }
            if(flag)
                return;
        }
        
    }

    private final JFrameVM_Simple frame;

}
