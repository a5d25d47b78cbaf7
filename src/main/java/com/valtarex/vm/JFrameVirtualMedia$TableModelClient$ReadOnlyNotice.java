/*
 * Explains in a modal information dialog why a drive's read-only setting cannot be changed. The
 * client table model queues it on the event thread when it refuses an edit of that column.
 */
package com.valtarex.vm;

import javax.swing.JOptionPane;

class JFrameVirtualMedia$TableModelClient$ReadOnlyNotice implements Runnable {
   private final int row;
   private final JFrameVirtualMedia$TableModelClient client;

   JFrameVirtualMedia$TableModelClient$ReadOnlyNotice(JFrameVirtualMedia$TableModelClient client, int row) {
      this.client = client;
      this.row = row;
   }

   public void run() {
      // The drive is looked up by row again when this runs, so the message reflects the drive's
      // state at that moment.
      LocalDrive localDrive = this.client.media.localDrives.getLocalDriveByIndex(this.row);
      int drType = localDrive.getType();
      String text = "";
      // The reasons follow the same order as the check box tooltip: types 2 and 5 first, then type
      // 6, then an already mapped drive, and otherwise a final message.
      if (drType == 2 || drType == 5) {
         text = JFrameVirtualMedia.resources.getString(decodeText(""));
      } else if (drType == 6) {
         text = JFrameVirtualMedia.resources.getString(decodeText(""));
      } else if (localDrive.isMapped()) {
         text = JFrameVirtualMedia.resources.getString(decodeText(""));
      } else {
         text = JFrameVirtualMedia.resources.getString(decodeText(""));
      }

      // The dialog is parented on the window, so it opens over the window and blocks it until it
      // is dismissed.
      JOptionPane.showMessageDialog(this.client.media, text, JFrameVirtualMedia.resources.getString(decodeText("")), JOptionPane.INFORMATION_MESSAGE);
   }

   private static String decodeText(String s) {
      char[] ach = s.toCharArray();
      int i = 0;

      for(int l = ach.length; i < l; ++i) {
         char c0 = ach[i];
         char c1;
         switch(i % 5) {
         case 0:
            c1 = 'w';
            break;
         case 1:
            c1 = '(';
            break;
         case 2:
            c1 = '9';
            break;
         case 3:
            c1 = 19;
            break;
         default:
            c1 = 'y';
         }

         ach[i] = (char)(c0 ^ c1);
      }

      return new String(ach);
   }
}
