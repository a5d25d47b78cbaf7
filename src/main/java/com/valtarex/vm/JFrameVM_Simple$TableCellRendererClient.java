/*
 * Renders a client table whose cells already hold Swing components: on the H false path column 0
 * shows its JRadioButton, column 1 its JLabel painted opaque on white, and column 2 its JButton. A
 * value of the wrong type in those columns, or any other column, yields null. Components are
 * returned as stored, so each cell keeps its own instance.
 */
package com.valtarex.vm;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class JFrameVM_Simple$TableCellRendererClient implements TableCellRenderer {

    public JFrameVM_Simple$TableCellRendererClient(JFrameVM_Simple jframevm_simple) {
        
        frame = jframevm_simple;
        
    }

    public Component getTableCellRendererComponent(JTable jtable, Object obj, boolean flag, boolean flag1, int i, int j) {
        
        boolean flag2 = JFrameVirtualMedia.H;
        
        boolean flag3 = j == 0;
        if(!flag2 && flag3) 
            {
                flag3 = obj instanceof JRadioButton;
                if(!flag2 && flag3)
                    return (JRadioButton)obj;
              else  
                  return null;
            }
        
            // Reached only for columns other than 0 when H is false.
            boolean flag4 = !flag2 && j == 1;
            if(flag4) 
                  {
                      flag4= obj instanceof JLabel;
                      if(!flag2 && flag4)
                      {
                          JLabel jlabel = (JLabel)obj;
                          // A JLabel is non-opaque by default, so without setOpaque(true) the
                          // white background would not be painted.
                          jlabel.setOpaque(true);
                          jlabel.setBackground(Color.white);
                          return jlabel;
                      }
                      else
                            return null;
                  }
            
            boolean flag5 = flag2 ? j == 1 : j == 2;
            if(flag5) 
                      {
                          flag5= obj instanceof JButton;
                          if(flag2 || flag5)
                                {
                                return (JButton)obj;
                            }
                          else
                                return null;
                      }
                      
         // Column indexes 3 and above, and negative ones, end here with no component.
         return null;
        
    }

    private final JFrameVM_Simple frame;

}
