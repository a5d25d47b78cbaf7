/*
 * Holds the client drive table, with one row per local drive built once from the window's drive
 * list. Each row has a mapped check box, a read-only check box and a label showing the drive's
 * name and type, and the drive object is kept in slot 4 of the row. Checking the mapped box asks
 * the session to map the drive with the row's read-only choice. Clearing it asks the user for
 * confirmation before unmapping. Edits of the read-only column are allowed only before mapping,
 * and each refusal queues a notice that explains it.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

import java.awt.Cursor;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class JFrameVirtualMedia$TableModelClient extends AbstractTableModel {
   private String[] columnNames;
   private Object[][] cells;
   final JFrameVirtualMedia media;

   public JFrameVirtualMedia$TableModelClient(JFrameVirtualMedia media) {
      super();
      // The table shows three columns because the column count comes from these names, so slot 4
      // of each row stays hidden.
      this.columnNames = new String[]{decodeText(""), decodeText(""), decodeText("")};
      this.media = media;
      int nLocalDrives = media.localDrives.getNumberLocalDrives();
      // The number of rows is fixed here from the drive count at construction.
      this.cells = new Object[nLocalDrives][5];
      int r = 0;

      while(r < nLocalDrives) {
         LocalDrive localDrive = media.localDrives.getLocalDriveByIndex(r);
         int iconID = 0;
         String type = "";
         int drType = localDrive.getType();
         // Types 2 and 5 share icon 1, types 1 and 6 share icon 0, and type 3 gets icon 2. Any
         // other type keeps icon 0 with empty type text.
         if (drType == 2) {
            iconID = 1;
            type = JFrameVirtualMedia.resources.getString(decodeText(""));
         } else if (drType == 1) {
            iconID = 0;
            type = JFrameVirtualMedia.resources.getString(decodeText(""));
         } else if (drType == 3) {
            iconID = 2;
            type = JFrameVirtualMedia.resources.getString(decodeText(""));
         } else if (drType == 5) {
            iconID = 1;
            type = JFrameVirtualMedia.resources.getString(decodeText(""));
         } else if (drType == 6) {
            iconID = 0;
            type = JFrameVirtualMedia.resources.getString(decodeText(""));
         }

         Trace.logInfo(decodeText(""), decodeText("") + r + decodeText("") + localDrive.isMapped() + decodeText("") + localDrive.isReadOnly() + decodeText("") + localDrive.getName());
         // Column 0 starts from the drive's current mapping, and column 1 starts from the drive's
         // own read-only flag.
         this.cells[r][0] = new Boolean(localDrive.isMapped());
         this.cells[r][1] = new Boolean(localDrive.isReadOnly());
         this.cells[r][2] = new JLabel(localDrive.getName() + decodeText("") + type, Icons.getIcon(iconID), SwingConstants.LEFT);
         this.cells[r][4] = localDrive;
         ++r;
      }

   }

   public int getColumnCount() {
      return this.columnNames.length;
   }

   public int getRowCount() {
      return this.cells.length;
   }

   public String getColumnName(int col) {
      return this.columnNames[col];
   }

   public Object getValueAt(int row, int col) {
      return this.cells[row][col];
   }

   public Class getColumnClass(int col) {
      // Column classes are taken from the first row, so each column must hold the same class in
      // every row.
      return this.getValueAt(0, col).getClass();
   }

   public boolean isCellEditable(int row, int col) {
      if (col == 0) {
         return true;
      }

      if (col == 1) {
         // The read-only flag can only be changed for a writable drive that is not mapped yet
         if (!this.media.localDrives.getLocalDriveByIndex(row).isReadOnly() && !((Boolean)this.cells[row][0])) {
            return true;
         }

         // A refused edit queues its explanation instead of showing it here, so the dialog opens
         // after the table has finished handling the click.
         SwingUtilities.invokeLater(new JFrameVirtualMedia$TableModelClient$ReadOnlyNotice(this, row));
         return false;
      }

      return false;
   }

   public void setValueAt(Object value, int row, int col) {
      // The new value is stored and repainted before any session call, so a failed map has to
      // reset it, which uncheckMappedDrive does.
      this.cells[row][col] = value;
      this.fireTableCellUpdated(row, col);
      if (col == 0) {
         if ((Boolean)value) {
            this.media.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            LocalDrive localDrive = this.media.localDrives.getLocalDriveByIndex(row);
            if (localDrive != null) {
               int drNumber = localDrive.getDriveNumber();
               Trace.logInfo(decodeText(""), decodeText("") + drNumber + decodeText("") + localDrive.getName() + decodeText("") + localDrive.getDescription());
               // The drive is mapped with the read-only choice from the same row. On success
               // column 1 is repainted, and its check box then turns disabled because the drive is
               // now mapped.
               if (this.media.session.mapDrive(drNumber, this.isDriveReadOnly(row))) {
                  this.fireTableCellUpdated(row, col + 1);
               } else {
                  this.uncheckMappedDrive(row);
               }
            }

            // The wait cursor is restored here even when no drive is found for the row.
            this.media.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
         }

         // Unchecking asks the user first, and the confirmation message names the drive using the
         // row's label text.
         String[] arguments = new String[]{((JLabel)this.cells[row][2]).getText()};
         String message = MessageFormat.format(JFrameVirtualMedia.resources.getString(decodeText("")), (Object[])arguments);
         int response = JOptionPane.showConfirmDialog(this.media, message, JFrameVirtualMedia.resources.getString(decodeText("")), JOptionPane.YES_NO_OPTION);
         if (response == JOptionPane.YES_OPTION) {
            this.media.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.media.session.unmapDrive(this.getLocalDrive(row).getDriveNumber());
            this.fireTableCellUpdated(row, col + 1);
            this.media.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
         }

         // If the user declines, the box is set back to checked and repainted, and the drive stays
         // mapped.
         this.cells[row][col] = new Boolean(true);
         this.fireTableCellUpdated(row, col);
      }

   }

   /**
    * This clears only the model's check box and never calls the session. It is used after a failed
    * map and by the mapping update task.
    */
   public void uncheckMappedDrive(int row) {
      Trace.logInfo(decodeText(""), decodeText("") + row);
      this.cells[row][0] = new Boolean(false);
      this.fireTableCellUpdated(row, 0);
   }

   /**
    * This reads the row's check box rather than the drive's own flag, so mapDrive receives the
    * user's choice made before mapping.
    */
   public boolean isDriveReadOnly(int row) {
      return (Boolean)this.cells[row][1];
   }

   /**
    * Returns the drive stored in slot 4 when the row was built.
    */
   public LocalDrive getLocalDrive(int row) {
      return (LocalDrive)this.cells[row][4];
   }

   /**
    * This uses the same position-keyed XOR as the other helpers, with its own five key values.
    */
   private static String decodeText(String s) {
      char[] ach = s.toCharArray();
      int i = 0;

      for(int l = ach.length; i < l; ++i) {
         char c0 = ach[i];
         char c1;
         switch(i % 5) {
         case 0:
            c1 = 51;
            break;
         case 1:
            c1 = 25;
            break;
         case 2:
            c1 = 52;
            break;
         case 3:
            c1 = 122;
            break;
         default:
            c1 = '#';
         }

         ach[i] = (char)(c0 ^ c1);
      }

      return new String(ach);
   }
}
