package com.valtarex.kvm.base;

import java.util.Arrays;

/**
 * The ByteBasedVideoModel provides an implementation of the VideoModel that is byte based,
 * storing one byte per pixel.
 * 
 */
public class ByteBasedVideoModel extends AbstractVideoModel {

    /**
    * Byte array that stores the pixel data
    */
   protected byte[] m_baPixels;

   /**
    * Color to use for clearing the display.
    */
   protected byte m_clearColor;

   /**
    * Creates the model and clears its pixel buffer.
    */
   public ByteBasedVideoModel() {
      // 4000000 bytes is 2000 x 2000 at one byte per pixel, the largest size setVideoSize accepts.
      m_baPixels = new byte[4000000];
      m_clearColor = (byte)0x98;
      clear();
   }

   /**
    * Clears the videomodel buffer by setting every pixel to 0xff.
    */
   public void clear() {
      for (int i = 0; i < m_baPixels.length; ++i) {
         m_baPixels[i] = (byte)0xff;
      }
   }

   public int getPixelAt(int position) {
      if (position < 0 || position >= m_baPixels.length) return 0;

      // The byte is sign-extended, so stored values 0x80 to 0xff come back negative; for example,
      // 0xff returns -1.
      return m_baPixels[position];
   }

   public int getPointerIndex() {
      return m_position;
   }

   /**
    * Unlike the base class, the pointer is neither clamped nor checked for a frame boundary.
    */
   public void setPointerIndex(int position) {
      synchronized (this) {
         m_position = position;
      }
   }

   public int getVideoBufferSize() {
      return m_videoDataSize;
   }

   public void checkFrameBoundary() {
      // A pointer at 0 starts a frame. Passing the last index completes the frame, rewinds and
      // starts the next.
      if (m_position == 0) {
         fireNewFrameAction();
      }
      else if (m_position > m_videoDataSize - 1) {
         fireFrameCompleteAction();
         m_position = 0;
         fireNewFrameAction();
      }
   }

   public void setPixel(int[] colorArray) {
   }

   public void setPixel(int index) {
      if (m_position == -1) {
         if (m_autoDetectFrameStart) {
            fireNewFrameAction();
         }
         else m_position = 0;
      }

      // Writes outside the buffer are dropped, but the pointer still advances.
      if (m_position >= 0 && m_position < m_baPixels.length) m_baPixels[m_position] = (byte)index;

      ++m_position;

      if (m_autoDetectFrameStart) this.checkFrameBoundary();

      updateChangeRegion( 1 );
   }

   public void setPixel(byte[] dataArray) {
      if (m_position == -1) {
         if (m_autoDetectFrameStart) {
            fireNewFrameAction();
         }
         else m_position = 0;
      }

      int iLength = dataArray.length;

      if (m_position < 0 || m_position > m_baPixels.length) return;

      if (m_position + iLength > m_baPixels.length) iLength = m_baPixels.length - m_position;

      if (m_baPixels.length <= m_position + iLength) return;

      // updateChangeRegion reads m_position, so it must run before the pointer advances.
      updateChangeRegion( iLength );

      System.arraycopy(dataArray, 0, m_baPixels, m_position, iLength);
      m_position += dataArray.length;

      if (m_autoDetectFrameStart) this.checkFrameBoundary();
   }

   public void copyPixels(int position, int length) {
      if (m_position < 0 || m_position > m_baPixels.length) return;

      // Length is clipped so that neither the source run nor the destination run passes the buffer
      // end.
      if (position + length >= m_baPixels.length) {
         length = m_baPixels.length - position;
      }

      if (m_position + length >= m_baPixels.length) {
         length = m_baPixels.length - m_position;
      }

      // Copying forward one byte at a time lets an overlapping source repeat a pattern. With
      // position one below the pointer, a single pixel is repeated length times, which
      // System.arraycopy would not do.
      for (int i = 0; i < length; ++i) {
         m_baPixels[m_position + i] = m_baPixels[position + i];
      }

      updateChangeRegion( length );

      m_position += length;

      if (m_autoDetectFrameStart) this.checkFrameBoundary();
   }

   public void fillPixels(int pixel, int length) {
      if (m_position > m_baPixels.length) return;

      if (m_position + length > m_baPixels.length) length = m_baPixels.length - m_position;

      if (m_position < 0 || m_position + length > m_baPixels.length) return;

      // Only the low eight bits of pixel are stored.
      Arrays.fill(m_baPixels, m_position, m_position + length, (byte)pixel);

      updateChangeRegion( length );

      m_position += length;

      if (m_autoDetectFrameStart) this.checkFrameBoundary();
   }

   public void setAutoDetectEndOfFrame(boolean isEnabled) {
      m_autoDetectFrameStart = isEnabled;
   }

   public int getDataLength() {
      return m_position == -1 ? 0 : m_position;
   }

   public Object getPixelData() {
      return m_baPixels;
   }

   /**
    * Checksums are not supported by this model; always throws a RuntimeException.
    * @param offset (int) The value denoting the zero based pixel offset into the array.
    * @param length (int) The value denoting the number of pixels to consider when computing the
    * checksum.
    * @return never returns normally.
    */
   public int calculateChecksum(
      int offset,
      int length,
      int xAxisDecode,
      int yAxisDecode,
      int xBlockSize,
      int yBlockSize) {
      throw new RuntimeException("Checksum not implemented for the ByteBasedVideoModel.");
   }

   /**
    * Color table checksums are not supported by this model; always throws a RuntimeException.
    * @return never returns normally.
    */
   public int calcualteColorTableChecksum(short[] colorLookupTable) {
      throw new RuntimeException("Checksum not implemented for the ByteBasedVideoModel.");
   }
}
