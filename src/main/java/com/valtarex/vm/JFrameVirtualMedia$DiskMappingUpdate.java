/*
 * Carries a drive's new mapping state into both tables of the window as a Runnable. It is built
 * with a details row, the mapped flag and an optional client drive index. When run, it updates
 * that details row and, for a non-negative index, clears the mapped check box of that drive in the
 * client table.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

class JFrameVirtualMedia$DiskMappingUpdate implements Runnable {
   private final int driveIndex;
   private final int row;
   private final JFrameVirtualMedia media;
   private final boolean mapped;

   JFrameVirtualMedia$DiskMappingUpdate(JFrameVirtualMedia media, int row, boolean mapped, int driveIndex) {
      this.media = media;
      this.row = row;
      this.mapped = mapped;
      this.driveIndex = driveIndex;
   }

   public void run() {
      JFrameVirtualMedia$TableModelDetails tmd = (JFrameVirtualMedia$TableModelDetails)this.media.detailsTable.getModel();
      Trace.logInfo(decodeText(""), decodeText("") + this.row + decodeText("") + this.mapped);
      tmd.setRow(this.row, this.mapped);
      // A negative drive index leaves the client table unchanged, for example when only the
      // details view needs the new state.
      if (this.driveIndex >= 0) {
         ((JFrameVirtualMedia$TableModelClient)this.media.clientTable.getModel()).uncheckMappedDrive(this.driveIndex);
      }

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
            c1 = 'c';
            break;
         case 1:
            c1 = '[';
            break;
         case 2:
            c1 = '$';
            break;
         case 3:
            c1 = 'r';
            break;
         default:
            c1 = 'p';
         }

         ach[i] = (char)(c0 ^ c1);
      }

      return new String(ach);
   }
}
