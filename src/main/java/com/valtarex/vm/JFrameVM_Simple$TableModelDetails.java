/*
 * Read-only table model listing one row per remote drive reported by frame.c. The constructor
 * fixes the columns, four titles when JFrameVM_Simple._access$300() is true and three otherwise.
 * init() then waits for the session, sizes the data and fills each row through setRow. Cells hold
 * JLabels; JFrameVM_Simple$ThreadUpdate later rewrites the labels in columns 2 and 3 with byte
 * counts. Edits are refused and ignored.
 */
package com.valtarex.vm;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

public class JFrameVM_Simple$TableModelDetails extends AbstractTableModel 
{

    public JFrameVM_Simple$TableModelDetails(JFrameVM_Simple jframevm_simple) 
    {
        super();
        boolean flag = JFrameVirtualMedia.H;
        // columnNames is set on every constructor path, and its length, 3 or 4, later decides
        // whether setRow and the updater touch column 3.
        columnNames = null;
        frame = jframevm_simple;
        boolean flag1 = !flag;
        if(flag1)
        {
            // data stays null until init(), so getRowCount reports 0 and getValueAt returns null
            // before then.
            data = null;
            
            boolean flag2 = JFrameVM_Simple._access$300();
                if(flag2)
                    {
                        String asString1[] = {
                            JFrameVM_Simple$TableModelDetails.decryptString(""), JFrameVM_Simple$TableModelDetails.decryptString(""), JFrameVM_Simple$TableModelDetails.decryptString(""), JFrameVM_Simple$TableModelDetails.decryptString("")
                        };
                        columnNames = asString1;
                        if(flag)
                            columnNames = new String[] {
                        JFrameVM_Simple$TableModelDetails.decryptString(""), JFrameVM_Simple$TableModelDetails.decryptString(""), JFrameVM_Simple$TableModelDetails.decryptString("")
                    };
                    }
            else
            {
                String        s = JFrameVM_Simple$TableModelDetails.decryptString("");
                String        s1 = JFrameVM_Simple$TableModelDetails.decryptString("");
                String        s2 = JFrameVM_Simple$TableModelDetails.decryptString("");
                       
                String asString[] = {
                        s,s1,s2
                    };
                    columnNames = asString;
            }
        } else
        {
            String as[] = {
                JFrameVM_Simple$TableModelDetails.decryptString(""), JFrameVM_Simple$TableModelDetails.decryptString(""), JFrameVM_Simple$TableModelDetails.decryptString("")
            };
            columnNames = as;
        }
        
    }

    public void init() 
    {
        boolean flag = JFrameVirtualMedia.H;
        // Polls every 50 ms until the session is initialised, so init blocks its calling thread
        // for the whole wait.
        while(!frame.c.hasSessionBeenInitialized())
        {
            try
            {
                Thread.sleep(50L);
                continue;
            } catch(InterruptedException interruptedexception)
            {
                // With H false an interrupt is swallowed and the wait goes on; the exception also
                // clears the thread's interrupt status, so the interrupt is lost.
                if(!flag)
                    continue;
            }
            
            break;
        }
        
        int i = frame.c.getNumberRemoteDrives();
        // The row count is read once here; the array keeps this size until init runs again.
        data = new Object[i][columnNames.length];
        for(int j = 0; j < i; j++)
        {
            // Rows start with flag false, which fills columns 1 to 3 with fixed bundle texts.
            setRow(j, false);
            if(flag)
                return;
        }
        
        // A single fireTableDataChanged after the loop makes the JTable pick up the new row count.
        fireTableDataChanged();
        
    }

    public int getColumnCount() 
    {
        return columnNames.length;
        
    }

    public int getRowCount() 
    {
        boolean flag = JFrameVirtualMedia.H;
        if(flag)
            return data.length;
        int i = data == null ? 0 : data.length;
        return i;
        
    }

    public String getColumnName(int i) 
    {
        
        return columnNames[i];
        
    }

    public Object getValueAt(int i, int j) 
    {
        boolean flag = JFrameVirtualMedia.H;
        // With H false a null data gives null for any cell; otherwise indexes outside the array
        // throw ArrayIndexOutOfBoundsException.
        Object obj = flag ? data : data == null ? null : data[i][j];
        return obj;
        
    }

    public Class getColumnClass(int i) 
    {
        
        // Takes the class of the row 0 value, so at least one row must exist; since setRow stores
        // JLabels everywhere, each column reports JLabel.
        return getValueAt(0, i).getClass();
        
    }

    public boolean isCellEditable(int i, int j) 
    {
        
        // Every cell is read-only, which is why setValueAt can ignore its arguments.
        return false;
        
    }

    public void setValueAt(Object obj, int i, int j) 
    {
       
    }

    /**
     * Fills row i and notifies the table; data must already be allocated by init and i must be
     * below its length. With flag true the row is built from the LocalDrive mapped to remote drive
     * i, which must be non-null; with flag false, fixed texts are used.
     */
    public void setRow(int i, boolean flag) 
    {
        boolean flag2 = JFrameVirtualMedia.H;
        String s = "";
        String s1 = "";
        int k = frame.c.getRemoteDriveType(i);
        // Column 0 text depends on the remote drive type: 2 and 1 have their own keys, and any
        // other type leaves an empty label.
        if(!flag2 && k == 2)
        {
            s = abstractJFrameVM.a.getString(JFrameVM_Simple$TableModelDetails.decryptString(""));
        } else
        if(flag2 ? k == 2 : frame.c.getRemoteDriveType(i) == 1)
        {
            s = abstractJFrameVM.a.getString(JFrameVM_Simple$TableModelDetails.decryptString(""));
        }
        data[i][0] = new JLabel(s);
        if(flag2)
            return;
        if(flag)
        {
            // Local type 2 uses icon 1, type 1 icon 0, types 3 and 4 icon 2; any other type keeps
            // icon 0 with an empty type text.
            int iconIndex = 0;
            LocalDrive localdrive1 = frame.d.getRemoteDriveToLocalDriveMapping(i);
            if(localdrive1.getType() == 2)
            {
                iconIndex = 1;
                s1 = abstractJFrameVM.a.getString(JFrameVM_Simple$TableModelDetails.decryptString(""));
            } else
            if(localdrive1.getType() == 1)
            {
                iconIndex = 0;
                s1 = abstractJFrameVM.a.getString(JFrameVM_Simple$TableModelDetails.decryptString(""));
            } else
            if(localdrive1.getType() == 3)
            {
                iconIndex = 2;
                s1 = abstractJFrameVM.a.getString(JFrameVM_Simple$TableModelDetails.decryptString(""));
            } else
            if(localdrive1.getType() == 4)
            {
                iconIndex = 2;
                s1 = abstractJFrameVM.a.getString(JFrameVM_Simple$TableModelDetails.decryptString(""));
            }
            // Column 1 joins the drive name, a separator and the type text into one label with the
            // chosen icon; the final argument 2 is SwingConstants.LEFT.
            data[i][1] = new JLabel((new StringBuilder()).append(localdrive1.getName()).append(JFrameVM_Simple$TableModelDetails.decryptString("")).append(s1).toString(), Icons.getIcon(iconIndex), 2);
            // These label objects are kept, and JFrameVM_Simple$ThreadUpdate later sets byte
            // counts on them in place.
            data[i][2] = new JLabel("");
            if(columnNames.length == 4)
                data[i][3] = new JLabel("");
        } else
        {
            data[i][1] = new JLabel(abstractJFrameVM.a.getString(JFrameVM_Simple$TableModelDetails.decryptString("")));
            data[i][2] = new JLabel(abstractJFrameVM.a.getString(JFrameVM_Simple$TableModelDetails.decryptString("")));
            if(columnNames.length == 4)
                data[i][3] = new JLabel(abstractJFrameVM.a.getString(JFrameVM_Simple$TableModelDetails.decryptString("")));
        }
        // Cell events make the JTable repaint the rewritten labels; column 3 is reported only when
        // the model has four columns.
        fireTableCellUpdated(i, 1);
        fireTableCellUpdated(i, 2);
        if(columnNames.length == 4)
            fireTableCellUpdated(i, 3);
    }
    
    private final JFrameVM_Simple frame;
    private String columnNames[];
    private Object data[][];

  
    /**
     * XORs each character with a key picked by index modulo 5; the same call reverses itself.
     */
    private static String decryptString(String s) {
       char c[] = s.toCharArray();
       
       int len = c.length;
       
       for(int i = 0; i < len; )
       {
           
           switch(i % 5)
           {
           case 0: // '\0'
               c[i] ^= 'c';
               break;

           case 1: // '\001'
               c[i] ^= 'p';
               break;

           case 2: // '\002'
               c[i] ^= 'e';
               break;

           case 3: // '\003'
               c[i] ^= ' ';
               break;

           default:
               c[i] ^= '#';
               break;
           }
           i++;
       }
       
       return new String(c);
    }
}
