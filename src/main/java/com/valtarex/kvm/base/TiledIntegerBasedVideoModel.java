package com.valtarex.kvm.base;

import java.util.Arrays;

/**
 * The TiledIntegerBasedVideoModel provides an implementation of the VideoModel that is integer based,
 * storing one ARGB int per pixel. Besides the pointer based writes, rectangular tiles can be set.
 * Every write grows the dirty region.
 */
public class TiledIntegerBasedVideoModel extends AbstractVideoModel {

   /**
    * Int array that stores the pixel data, one row of the pixel array width after the other
    */
   protected int[] m_iaPixels;

   /**
    * Color to use for clearing the display, opaque black.
    */
   protected int m_clearColor;

   /**
    * Creates the model and clears its pixel buffer.
    */
   public TiledIntegerBasedVideoModel() {
      // 4000000 ints is 2000 x 2000, the largest size setVideoSize accepts.
      m_iaPixels = new int[4000000];
      m_clearColor = 0xFF000000;
      clear();
   }

   /**
    * Clears the videomodel buffer by setting every pixel to the clear color.
    */
   public void clear() {
      Arrays.fill(m_iaPixels, m_clearColor);
   }

   public int getPixelAt(int position) {
      if (position < 0 || position >= m_iaPixels.length) return 0;

      return m_iaPixels[position];
   }

   /**
    * Writes one pixel at the pointer and advances it. A pointer of -1 starts at 0, as a new frame
    * when the end of frame is detected automatically.
    */
   public void setPixel(int pixel) {
      startAtPointer();

      if (m_position < m_iaPixels.length) {
         // updateChangeRegion reads m_position, so it must run before the pointer advances.
         updateChangeRegion( 1 );
         m_iaPixels[m_position] = pixel;
      }

      ++m_position;

      if (m_autoDetectFrameStart) this.checkFrameBoundary();
   }

   public void copyPixels(int position, int length) {
      startAtPointer();

      // Length is clipped so that neither the source run nor the destination run passes the buffer
      // end.
      if (position + length > m_iaPixels.length) length = m_iaPixels.length - position;

      if (m_position + length > m_iaPixels.length) length = m_iaPixels.length - m_position;

      if (position < 0 || length <= 0) return;

      updateChangeRegion( length );

      // Copying forward one pixel at a time lets an overlapping source repeat a pattern.
      for (int i = 0; i < length; ++i) {
         m_iaPixels[m_position + i] = m_iaPixels[position + i];
      }

      m_position += length;

      if (m_autoDetectFrameStart) this.checkFrameBoundary();
   }

   public void fillPixels(int pixel, int length) {
      startAtPointer();

      if (m_position + length > m_iaPixels.length) length = m_iaPixels.length - m_position;

      if (length <= 0) return;

      updateChangeRegion( length );

      Arrays.fill(m_iaPixels, m_position, m_position + length, pixel);

      m_position += length;

      if (m_autoDetectFrameStart) this.checkFrameBoundary();
   }

   /**
    * Sets a rectangle of pixels.
    * @param x The left column of the tile
    * @param y The top row of the tile
    * @param width The width of the tile
    * @param height The height of the tile
    * @param pixels The ARGB pixels of the tile, row after row of width pixels
    */
   public void setTile(int x, int y, int width, int height, int[] pixels) {
      // The tile is clipped to the pixel array.
      int w = Math.min(width, m_nPixelArrayWidth - x);
      int h = Math.min(height, m_nPixelArrayHeight - y);
      if (x < 0 || y < 0 || w <= 0 || h <= 0) return;

      synchronized (this) {
         for (int row = 0; row < h; ++row) {
            System.arraycopy(pixels, row * width, m_iaPixels, (y + row) * m_nPixelArrayWidth + x, w);
         }

         m_dirtyRegion.combine(x, y, x + w, y + h);
      }

      if (m_notifyOnRegion) {
         fireVideoRegionUpdated();
      }
   }

   /**
    * A pointer of -1 means nothing is rendering yet; writing starts at 0.
    */
   private void startAtPointer() {
      if (m_position == -1) {
         m_position = 0;
         if (m_autoDetectFrameStart) {
            fireNewFrameAction();
         }
      }
   }

   public Object getPixelData() {
      return m_iaPixels;
   }
}
