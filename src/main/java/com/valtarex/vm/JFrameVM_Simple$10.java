/*
 * Forwards an action event to frame.c.cmdReserveKVM with the current isSelected() state of
 * frame.C. If that call throws, the error is logged through Trace.logError and the user sees an
 * information dialog over frame, with message and title looked up in the resource bundle
 * abstractJFrameVM.a.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class JFrameVM_Simple$10 implements ActionListener {

    JFrameVM_Simple$10(JFrameVM_Simple jframevm_simple) {
        
        frame = jframevm_simple;
        
    }

    public void actionPerformed(ActionEvent e) {
        
        try {
            frame.c.cmdReserveKVM(frame.C.isSelected());
        } catch (Exception ex) {
            // The catch covers every Exception, so a failing command ends in a log entry and a
            // dialog rather than escaping the listener.
            Trace.logError(decryptString(""), ex.getMessage(), ex);
            JOptionPane.showMessageDialog(frame, abstractJFrameVM.a.getString(decryptString("")), abstractJFrameVM.a.getString(decryptString("")), 1);
        }
        
    }

    /**
     * XORs each character with one of five fixed keys picked by its index modulo 5, cases 0 to 3
     * explicitly and index 4 through default; XOR is its own inverse, so feeding the result back
     * in gives the input again.
     */
    private static String decryptString(String s) {
       char c[] = s.toCharArray();
       
       int len = c.length;
      
       for(int i = 0; i < len; )
       {
           
           switch(i % 5)
           {
           default:
               c[i] ^= 'R';
               break;

           case 0: // '\0'
               c[i] ^= '5';
               break;

           case 1: // '\001'
               c[i] ^= '\004';
               break;

           case 2: // '\002'
               c[i] ^= 'F';
               break;

           case 3: // '\003'
               c[i] ^= 'e';
               break;
           }
           i++;
       }
       
       return new String(c);
    }

    private final JFrameVM_Simple frame;

}
