/*
 * Shows the user exactly one information dialog about a LocalDrive, choosing the message from the
 * drive's type code and mapped state. With JFrameVirtualMedia.H false, type 2 or 5 and then type 6
 * each get their own message and end the run early. Any other type falls through to a message
 * picked by drive.isMapped(). Message and title texts come from abstractJFrameVM.a, and the dialog
 * is parented to frame.
 */
package com.valtarex.vm;

import javax.swing.JOptionPane;

class JFrameVM_Simple$11 implements Runnable {

    JFrameVM_Simple$11(JFrameVM_Simple jframevm_simple, LocalDrive localdrive) {
        
        frame = jframevm_simple;
        drive = localdrive;
        
    }

    public void run() {
        
        String s = "";
        int i = drive.getType();
        boolean flag = JFrameVirtualMedia.H;
        
        // Both tests require H to be false, so on that path a type of 2 or 5 stops here after its
        // dialog.
        boolean flag1 = !flag && (i == 2 || i == 5);
        if(flag1)
        {
            s = abstractJFrameVM.a.getString(JFrameVM_Simple$11.decryptString(""));
            if(!flag)
            {
                JOptionPane.showMessageDialog(frame, s, abstractJFrameVM.a.getString(JFrameVM_Simple$11.decryptString("")), 1);
                return;
            }
        }
        // On the H false path j is 6, so this tests for type 6; with H true flag1 is false
        // whatever j holds.
        int j = !flag ? 6 : i;
        flag1 = !flag && i == j;
        if(flag1)
        {
            s = abstractJFrameVM.a.getString(JFrameVM_Simple$11.decryptString(""));
            if(!flag)
            {
                JOptionPane.showMessageDialog(frame, s, abstractJFrameVM.a.getString(JFrameVM_Simple$11.decryptString("")), 1);
                return;
            }
        }
        // Chosen by isMapped() when H is false and by a nonzero type code when H is true; in the H
        // true case the second lookup replaces the first text.
        flag1 = flag ? i != 0 : drive.isMapped();
        if(flag1)
        {
            s = abstractJFrameVM.a.getString(JFrameVM_Simple$11.decryptString(""));
            if(flag)
                s = abstractJFrameVM.a.getString(JFrameVM_Simple$11.decryptString(""));
        } else
        {
            s = abstractJFrameVM.a.getString(JFrameVM_Simple$11.decryptString(""));
        }
        JOptionPane.showMessageDialog(frame, s, abstractJFrameVM.a.getString(JFrameVM_Simple$11.decryptString("")), 1);
        
    }

    /**
     * Same position-keyed XOR as the other helpers, with its own five keys: index modulo 5 selects
     * the key, and applying it twice restores the input.
     */
    private static String decryptString(String s) {
       char c[] = s.toCharArray();
       
       int len = c.length;
       
       for(int i = 0; i < len; )
       {
           switch(i % 5)
           {
           case 0: // '\0'
               c[i] ^= 'C';
               break;

           case 1: // '\001'
               c[i] ^= '1';
               break;

           case 2: // '\002'
               c[i] ^= '/';
               break;

           case 3: // '\003'
               c[i] ^= '\017';
               break;

           default:
               c[i] ^= 'E';
               break;
           }
           i++;
       }
       
       return new String(c);
    }

    private final JFrameVM_Simple frame;
    private final LocalDrive drive;

}
