/*
 * Asks the user to confirm with a yes/no warning dialog and, only on a yes answer, calls
 * frame.c.cmdUsbReset with the short value -1. An IOException from that command is logged via
 * Trace.logError and reported in an information dialog. Any other answer, including closing the
 * dialog, which returns -1, does nothing.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JOptionPane;

class JFrameVM_Simple$9 implements ActionListener {

    JFrameVM_Simple$9(JFrameVM_Simple jframevm_simple) {
        
        frame = jframevm_simple;
        
    }

    public void actionPerformed(ActionEvent e) {
        
        boolean flag = JFrameVirtualMedia.H;
        // Option type 0 is YES_NO_OPTION and message type 2 is WARNING_MESSAGE; the result is 0
        // (YES_OPTION) only when the user picks yes.
        int i = JOptionPane.showConfirmDialog(frame, abstractJFrameVM.a.getString(JFrameVM_Simple$9.decryptString("")), abstractJFrameVM.a.getString(JFrameVM_Simple$9.decryptString("")), 0, 2);
        // The try is the whole body of this unbraced if, so the command and its error handling run
        // only after a yes with H false.
        if(!flag && i == 0)
            try
            {
                frame.c.cmdUsbReset((short)-1);
            } catch(IOException ex)
            {
                // Only IOException is caught; any other exception from the command leaves
                // actionPerformed.
                Trace.logError(JFrameVM_Simple$9.decryptString(""), ex.getMessage(), ex);
                JOptionPane.showMessageDialog(frame, abstractJFrameVM.a.getString(JFrameVM_Simple$9.decryptString("")), abstractJFrameVM.a.getString(JFrameVM_Simple$9.decryptString("")), 1);
            }
        
    }

    /**
     * Index modulo 5 picks one of five XOR keys for each character; running the output through
     * again restores the input.
     */
    private static String decryptString(String s) {
       char c[] = s.toCharArray();
       
       int len = c.length;
       
       for(int i = 0; i < len; )
       {
           switch(i % 5)
           {
           default:
               c[i] ^= '8';
               break;

           case 0: // '\0'
               c[i] ^= 'q';
               break;

           case 1: // '\001'
               c[i] ^= ' ';
               break;

           case 2: // '\002'
               c[i] ^= 'P';
               break;

           case 3: // '\003'
               c[i] ^= '}';
               break;
              
           }
           i++;
       }
       
       return new String(c);
    }
    
    private final JFrameVM_Simple frame;

}
