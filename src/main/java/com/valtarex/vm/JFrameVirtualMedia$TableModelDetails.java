/*
 * Backs the frame's details table with one row per remote drive, where every cell is a JLabel. The
 * constructor polls every 50 ms until the session reports it is initialized. It then sizes the
 * grid from the remote drive count and fills each row as unmapped. setRow rebuilds a row's labels
 * when its mapping changes, and the update thread later rewrites the text of the labels in columns
 * 2 to 4 in place. Text from resources is looked up with keys passed through decodeText.
 */
package com.valtarex.vm;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

public class JFrameVirtualMedia$TableModelDetails extends AbstractTableModel {
   private final JFrameVirtualMedia media;
   private String[] columnNames;
   private Object[][] cells;

   public JFrameVirtualMedia$TableModelDetails(JFrameVirtualMedia media) {
      super();
      // Five names, one for each of the five cells in a row.
      this.columnNames = new String[]{decodeText(""), decodeText(""), decodeText(""), decodeText(""), decodeText("")};
      this.media = media;

      // Wait until the session knows its remote drives
      while(!media.session.hasSessionBeenInitialized()) {
         try {
            Thread.sleep(50L);
         } catch (InterruptedException e) {
         }
      }

      int nRemoteDrives = media.session.getNumberRemoteDrives();
      // The grid size is fixed here, so any row later passed to setRow must be below this count.
      this.cells = new Object[nRemoteDrives][5];

      for(int r = 0; r < nRemoteDrives; ++r) {
         this.setRow(r, false);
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
      return this.getValueAt(0, col).getClass();
   }

   /**
    * Cells are display only: edits are refused, and setValueAt drops any value passed in.
    */
   public boolean isCellEditable(int row, int col) {
      return false;
   }

   public void setValueAt(Object value, int row, int col) {
   }

   /**
    * When mapped is true, a local drive must be mapped to this row, because lcDrive is
    * dereferenced without a check.
    */
   public void setRow(int row, boolean mapped) {
      LocalDrive lcDrive = null;
      int iconID = 0;
      String deviceName = "";
      String type = "";
      int drType = this.media.session.getRemoteDriveType(row);
      // The remote type only picks the device label; a type matching none of the three cases
      // leaves it empty.
      if (drType == DriveInfo.TYPE_CD) {
         deviceName = JFrameVirtualMedia.resources.getString(decodeText(""));
      } else if (this.media.session.getRemoteDriveType(row) == DriveInfo.TYPE_FLOPPY) {
         deviceName = JFrameVirtualMedia.resources.getString(decodeText(""));
      } else if (this.media.session.getRemoteDriveType(row) == 4) {
         deviceName = JFrameVirtualMedia.resources.getString(decodeText(""));
      }

      this.cells[row][0] = new JLabel(deviceName);
      if (mapped) {
         lcDrive = this.media.localDrives.getRemoteDriveToLocalDriveMapping(row);
         // From here on drType holds the local drive's type, not the remote one.
         drType = lcDrive.getType();
         // Local type 2 gives icon 1, type 1 gives icon 0, and types 3 and 4 give icon 2; any
         // other type keeps icon 0 and an empty type text.
         if (drType == 2) {
            iconID = 1;
            type = JFrameVirtualMedia.resources.getString(decodeText(""));
         } else if (drType == 1) {
            iconID = 0;
            type = JFrameVirtualMedia.resources.getString(decodeText(""));
         } else if (drType == 3) {
            iconID = 2;
            type = JFrameVirtualMedia.resources.getString(decodeText(""));
         } else if (drType == 4) {
            iconID = 2;
            type = JFrameVirtualMedia.resources.getString(decodeText(""));
         }

         this.cells[row][1] = new JLabel(lcDrive.getName() + decodeText("") + type, Icons.getIcon(iconID), SwingConstants.LEFT);
         // These are new empty labels, which the update thread fills with byte counts, so
         // rebuilding a row clears the counters shown.
         this.cells[row][2] = new JLabel("");
         this.cells[row][3] = new JLabel("");
         this.cells[row][4] = new JLabel(JFrameVirtualMedia.resources.getString(decodeText("")));
      } else {
         this.cells[row][1] = new JLabel(JFrameVirtualMedia.resources.getString(decodeText("")));
         this.cells[row][2] = new JLabel("");
         this.cells[row][3] = new JLabel("");
         this.cells[row][4] = new JLabel("");
      }

      this.fireTableCellUpdated(row, 1);
      this.fireTableCellUpdated(row, 2);
      this.fireTableCellUpdated(row, 3);
      this.fireTableCellUpdated(row, 4);
   }

   /**
    * XORs each char with one of five fixed values chosen by its index modulo 5, so the key repeats
    * every five chars and applying the method twice returns the input.
    */
   private static String decodeText(String s) {
      char[] ach = s.toCharArray();
      int i = 0;

      for(int l = ach.length; i < l; ++i) {
         char c0 = ach[i];
         char c1;
         switch(i % 5) {
         case 0:
            c1 = 88;
            break;
         case 1:
            c1 = 116;
            break;
         case 2:
            c1 = 90;
            break;
         case 3:
            c1 = 83;
            break;
         default:
            c1 = 68;
         }

         ach[i] = (char)(c0 ^ c1);
      }

      return new String(ach);
   }
}
