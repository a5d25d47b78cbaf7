/*
 * Handles an action event by showing one information dialog over frame, with message and title
 * looked up in abstractJFrameVM.a; it changes no state.
 */
package com.valtarex.vm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class JFrameVM_Simple$8 implements ActionListener {

    JFrameVM_Simple$8(JFrameVM_Simple jframevm_simple) {
        
        frame = jframevm_simple;
        
    }

    public void actionPerformed(ActionEvent e) {
        
        // The final argument 1 is JOptionPane.INFORMATION_MESSAGE.
        JOptionPane.showMessageDialog(frame, abstractJFrameVM.a.getString(JFrameVM_Simple$8.decryptString("")), abstractJFrameVM.a.getString(JFrameVM_Simple$8.decryptString("")), 1);
        
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5, so the same call both
     * encodes and decodes.
     */
    private static String decryptString(String s) {
       char c[] = s.toCharArray();
       
       int len = c.length;
       
       for(int i = 0; i < len; )
       {
           
           switch(i % 5)
           {
           default:
               c[i] ^= 'M';
               break;

           case 0: // '\0'
               c[i] ^= '`';
               break;

           case 1: // '\001'
               c[i] ^= 'C';
               break;

           case 2: // '\002'
               c[i] ^= 'S';
               break;

           case 3: // '\003'
               c[i] ^= 'm';
               break;
              
           }
           i++;
       }
       
       return new String(c);
    }

    private final JFrameVM_Simple frame;

}
