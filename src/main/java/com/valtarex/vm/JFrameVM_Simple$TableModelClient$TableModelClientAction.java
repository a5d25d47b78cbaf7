/*
 * Runs when a client-table action fires for one row. When JFrameVM_Simple._access$300() is true,
 * it reads the local-drive index kept in column 3 of the client model's data and sets checkbox A
 * from that drive's state: ticked when read-only or an image/ISO file, enabled only when unmapped,
 * writable and not an image. A negative index clears and disables the box. Rows 0 to endRow of the
 * client model are then repainted.
 */
package com.valtarex.vm;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;

public class JFrameVM_Simple$TableModelClient$TableModelClientAction extends AbstractAction {

    public JFrameVM_Simple$TableModelClient$TableModelClientAction(JFrameVM_Simple$TableModelClient tablemodelclient, int i, int j, int k) {
        
        super();
        client = tablemodelclient;
        endRow = i;
        extra = j;
        row = k;
        
    }

    public void actionPerformed(ActionEvent actionevent) {
        
        boolean flag = JFrameVirtualMedia.H;
        // Unboxing requires column 3 of this row to hold a non-null Integer.
        int i = ((Integer)JFrameVM_Simple$TableModelClient._access$400(client)[row][3]);
        boolean flag1 = !flag && JFrameVM_Simple._access$300();
        if(flag1)
            if(i >= 0)
            {
              
                LocalDrive localdrive = JFrameVM_Simple$TableModelClient._access$500(client).d.getLocalDriveByIndex(i);
                JCheckBox jcheckbox = JFrameVM_Simple$TableModelClient._access$500(client).A;
                boolean flag2 = localdrive.isReadOnly();
                // isImgOrIsoFile is consulted only for a writable drive; either condition ticks
                // the box.
                if(!flag2)
                    flag2 = localdrive.isImgOrIsoFile();
                    
                jcheckbox.setSelected(flag2);
                
                JCheckBox jcheckbox1 = JFrameVM_Simple$TableModelClient._access$500(client).A;
                // only an unmapped, writable, non-image drive can be toggled
                boolean flag3 = !localdrive.isMapped() && !localdrive.isReadOnly() && !localdrive.isImgOrIsoFile();
                jcheckbox1.setEnabled(flag3);
                if(flag)
                {
                    JFrameVM_Simple$TableModelClient._access$500(client).A.setSelected(false);
                    JFrameVM_Simple$TableModelClient._access$500(client).A.setEnabled(false);
                }
            } 
            else
            {
               
                JFrameVM_Simple$TableModelClient._access$500(client).A.setSelected(false);
                JFrameVM_Simple$TableModelClient._access$500(client).A.setEnabled(false);
            }
        // fireTableRowsUpdated is inclusive, so endRow = 3 repaints rows 0 through 3.
        if(!flag)
            client.fireTableRowsUpdated(0, endRow);
        
    }

    /**
     * Last row, inclusive, repainted after each action.
     */
    private int endRow;
    private int extra;
    /**
     * Row of the client data whose column 3 supplies the drive index.
     */
    private int row;

    private final JFrameVM_Simple$TableModelClient client;

}
