/*
 * Draws details-table header cells with the renderer itself as the label: every call centres the
 * text, applies a raised bevel border and sets a column title from abstractJFrameVM.a before
 * returning this. Column indexes 0 to 3 each have their own title key. Because the same component
 * is returned for every column, an index outside 0 to 3 sets no text and shows whatever title the
 * previous call left.
 */
package com.valtarex.vm;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class JFrameVM_Simple$TableHeaderRendererDetails extends JLabel implements TableCellRenderer {

    public JFrameVM_Simple$TableHeaderRendererDetails(JFrameVM_Simple jframevm_simple) {
        
        super();
        frame = jframevm_simple;
        
    }

    public Component getTableCellRendererComponent(JTable jtable, Object obj, boolean flag, boolean flag1, int i, int j) 
    {
        
        boolean flag2 = JFrameVirtualMedia.H;
        
        // 0 is SwingConstants.CENTER.
        setHorizontalAlignment(0);
        setBorder(BorderFactory.createRaisedBevelBorder());
        
            // On the H false path each test below returns on a match, so only one title is set per
            // call.
            boolean flag3 =  j == 0 ;
            if(!flag2 && flag3)
                    {
                        setText(abstractJFrameVM.a.getString(JFrameVM_Simple$TableHeaderRendererDetails.decryptString("")));
                        return this;
                    }
             
                    flag3 = !flag2 && j == 1;
                    if(!flag2 && flag3)
                        {
                            setText(abstractJFrameVM.a.getString(JFrameVM_Simple$TableHeaderRendererDetails.decryptString(""))); 
                            return this;
                        }
                    
                        flag3 = !flag2 && j == 2;
                        if(!flag2 && flag3)
                        {
                        setText(abstractJFrameVM.a.getString(JFrameVM_Simple$TableHeaderRendererDetails.decryptString(""))); 
                        return this;
                        }
                        
                            // With H false this tests for column 3; setText is the only statement
                            // of this if, while return this runs for every column.
                            flag3 = flag2 ? j == 1 : j == 3;
                            if(flag3)
                            setText(abstractJFrameVM.a.getString(JFrameVM_Simple$TableHeaderRendererDetails.decryptString(""))); 
                            return this;
    }
     
    
    /**
     * Index modulo 5 selects one of five XOR keys per character; applying the method twice gives
     * back the input.
     */
    private static String decryptString(String s) {
       char c[] = s.toCharArray();
       
       int len = c.length;
       
       for(int i = 0; i < len; )
       {
           
           switch(i % 5)
           {
           default:
               c[i] ^= 'f';
               break;

           case 0: // '\0'
               c[i] ^= '%';
               break;

           case 1: // '\001'
               c[i] ^= 'e';
               break;

           case 2: // '\002'
               c[i] ^= '7';
               break;

           case 3: // '\003'
               c[i] ^= 'J';
               break;
              
           }
           i++;
       }
       
       return new String(c);
    }


    private final JFrameVM_Simple frame;
}
