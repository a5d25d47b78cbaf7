/*
 * Renders details-table cells that already hold JLabels, returning each label itself after making
 * it opaque with a white background and blue text; with H false, a value that is not a JLabel
 * gives null.
 */
package com.valtarex.vm;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class JFrameVM_Simple$TableCellRendererDetails implements TableCellRenderer {

    public JFrameVM_Simple$TableCellRendererDetails(JFrameVM_Simple jframevm_simple) {
        
        frame = jframevm_simple;
        
    }

    public Component getTableCellRendererComponent(JTable jtable, Object obj, boolean flag, boolean flag1, int i, int j) {
        JLabel jlabel;
        if(!JFrameVirtualMedia.H && !(obj instanceof JLabel))
            return null;
        else
        {
            jlabel = (JLabel)obj;
            // Opacity must be on for the white background to be painted at all.
            jlabel.setOpaque(true);
            jlabel.setBackground(Color.white);
            jlabel.setForeground(Color.blue);
            return jlabel;
        }
        
    }

    private final JFrameVM_Simple frame;

}
