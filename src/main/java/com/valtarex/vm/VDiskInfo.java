/*
 * Reads a drive list from a DSData payload: a big-endian 16-bit count at bytes 12 and 13, then one
 * 4-byte record per drive from byte 14.
 */
package com.valtarex.vm;

public class VDiskInfo {
   short driveCount= 0;
   DriveInfo drives[];

   public VDiskInfo(DSData request) {
      byte[] data_buf = request.getData();
      if (data_buf != null && data_buf.length >= 14) {
         driveCount = (short) (((data_buf[12] << 8) & 0xff00) | (data_buf[13] & 0xff));
      }
      // Clamping keeps reads inside the buffer: 30 bytes fit (30-14)/4 = 4 records, so a claimed
      // count of 9 becomes 4, and a negative count becomes 0.
      int maxDrives = (data_buf == null || data_buf.length < 14) ? 0 : (data_buf.length - 14) / 4;
      if (driveCount < 0) {
         driveCount = 0;
      } else if (driveCount > maxDrives) {
         driveCount = (short) maxDrives;
      }
      drives = new DriveInfo[driveCount];
      for(int i=0;i<driveCount;i++) {
         byte index = data_buf[14 + 4*i];
         byte updatable = data_buf[15 + 4*i];
         // Masking with 0xff stops sign extension of each byte before the two bytes are combined.
         short capacity = (short) (((data_buf[16 + 4*i] << 8) & 0xff00) | (data_buf[17 + 4*i] & 0xff));
         drives[i] = new DriveInfo(index,updatable,capacity);
      }
   }

   public DriveInfo[] getDriveInfo() {
      return( drives);
   }
}
