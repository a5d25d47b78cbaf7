/*
 * Lets a JTable edit cells that hold live Swing buttons by handing back the cell's own JButton or
 * JRadioButton as the editor component, so clicks reach that button directly. Any other value
 * yields null, and getCellEditorValue reports no value of its own.
 */
package com.valtarex.vm;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class JFrameVM_Simple$TableCellEditDevice extends AbstractCellEditor implements TableCellEditor {

    public JFrameVM_Simple$TableCellEditDevice(JFrameVM_Simple jframevm_simple) {
        
        super();
        frame = jframevm_simple;
        
    }

    public Component getTableCellEditorComponent(JTable jtable, Object obj, boolean flag, int i, int j) {
        
        boolean flag1 = JFrameVirtualMedia.H;
        
        boolean flag2 = obj instanceof JButton;
        if(!flag1 && flag2)
            return (JButton)obj;
        if(!flag1)
            flag2 = obj instanceof JRadioButton;
        if(flag2)
            return (JRadioButton)obj;
        else
            return null;
        
    }

    public Object getCellEditorValue() {
        
        // When editing stops, JTable passes this null to the model's setValueAt; the button's own
        // effect comes from its listeners, not from a stored value.
        return null;
        
    }

    private final JFrameVM_Simple frame;

}
