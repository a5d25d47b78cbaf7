package com.valtarex.kvm.base;

import com.valtarex.kvm.base.util.DirtyRegion;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;
import java.util.HashMap;
import java.util.Vector;

/**
 * An AbstractVideoModel provides support for subclasses that are implementing
 * VideoModels. This abstract class provides default functionality to manage listeners
 * and access to dirty region information. It is expected that subclasses
 * will insure that their implementation of setPixel invokes the updateChangeRegion
 * method to maintain the change region state of the model.
 */

public abstract class AbstractVideoModel implements VideoModel {

   // Flag indicating whether one of the bitmap size properties have been set.
   protected boolean m_initialModelSizeSet = false;  

   /**
    * Remote image width
    */
   protected int m_nPixelArrayWidth = 800;
   /**
    * Remote image height
    */
   protected int m_nPixelArrayHeight = 600;
   /**
    * Decimation factor of the image
    */
   protected int m_nDecimationFactor = 1;

   // Bitmap width and height, set together with the pixel array size
   protected int m_nBitmapWidth = 0;
   protected int m_nBitmapHeight = 0;

   /**
    * Total capacity of the video model
    */
   protected int m_videoDataSize = 4000000;

   /**
    * List of listeners to the video model
    */
   protected Vector m_listeners = new Vector();
   /**
    * Current position in the model, -1 is not rendering
    */
   protected int m_position = -1;
   /**
    * Auto detect start of frame
    */
   protected boolean m_autoDetectFrameStart = false;
   /**
    * Event dispatch modes
    */
   protected String m_notificationMode = "notify_on_frame";

   /**
    * Notify on region updates or only on frame updates
    */
   protected boolean m_notifyOnRegion = false;
   /**
    * Region that needs redrawn due to model changes
    */
   protected DirtyRegion m_dirtyRegion = new DirtyRegion();
   /**
    * The format of the raw data in m_rawData
    */
   protected String m_rawDataFormat;

   /**
    * Determines if model uses byte array processing or raw data, one mode at a time.
    */
   protected int m_dataMode;
   /**
    * The raw data
    */
   protected byte[] m_rawData;
      
   /**
    * The indexed color palette 
    */
   protected Color[] colorPalette;
   /**
    * Object monitor used to lock access to m_rawData
    */
   protected Object m_rawDataMonitor = new Object();
   
   /**
    * Abstract video models may also have a property map
    */
   protected HashMap m_propertyMap = new HashMap();
   
   /**
    * Utility method to calculate change region based on the number of bytes changed
    * @param iLength the number of bytes updated.
    */
   synchronized void updateChangeRegion(int iLength) {
      // Guards the modulo and division below against a zero width. With a non-positive width, no
      // region is recorded and no event fires.
      if (m_nPixelArrayWidth > 0) {
         // Maps the linear pointer to a column and row, widened by one pixel on the left and
         // right. With width 800, position 1605 and 10 bytes, x is 4 and y is 2, and the region
         // becomes (4, 2) to (15, 3).
         int x = (m_position % m_nPixelArrayWidth) - 1;
         int y = m_position / m_nPixelArrayWidth;
         int h = 1;
         int wrapHeight = (iLength / m_nPixelArrayWidth) + 2;

         int x2;
         int y2;

         // Once the run reaches the row end, the region spans full rows. With width 800, position
         // 795 and 10 bytes, x becomes 0, x2 becomes 800 and y2 = 0 + (10 / 800 + 2) = 2.
         if (x + iLength >= m_nPixelArrayWidth) {
            // the update wraps onto further rows
            x = 0;
            x2 = m_nPixelArrayWidth;
            y2 = wrapHeight + y;
         }
         else {
            x2 = x + iLength + 1;
            y2 = h + y;
         }

         m_dirtyRegion.combine(x, y, x2, y2);

         // In notify_on_update mode every update is reported at once, and fireVideoRegionUpdated
         // then empties the region again.
         if (m_notifyOnRegion) {
            fireVideoRegionUpdated();
         }
      }
   }

   /**
    * Accessor to return the status of the dirty region. Note that this may not match information
    * maintained by the scaler if the scaler considers vertical linear skipping.
    */
   public boolean hasDataChanged() {
      return m_dirtyRegion != null && !m_dirtyRegion.isEmpty();
   }

   /**
    * Adds a listener to this video model
    * @param l The listener to add to this model
    */
   public void addListener(VideoDataListener l) {
      m_listeners.add(l);
   }

   /**
    * Removes a listener from this video model
    * @param l The listener to remove
    */
   public void removeListener(VideoDataListener l) {
      m_listeners.remove(l);
   }

   /**
    * Sets the expected image size
    * @param x The width of the image
    * @param y The height of the image
    */
   public void setPixelArraySize(int x, int y) {
      setVideoSize(x, y);
   }

   /**
    * Gets the expected image size as a Dimension object
    * @return The expected image size
    */
   public Dimension getPixelArraySize() {
      return new Dimension(m_nPixelArrayWidth, m_nPixelArrayHeight);
   }

   public int getPixelArrayWidth() {
      return m_nPixelArrayWidth;
   }

   public int getPixelArrayHeight() {
      return m_nPixelArrayHeight;
   }

   /**
    * Sets the expected decimation of the image
    * @param nDecimation The expected decimation property
    */
   public void setDecimation(int nDecimation) {
      this.m_nDecimationFactor = nDecimation;
      fireVideoPropertyChanged();
   }

   /**
    * Gets the expected decimation of the image.
    * @return The decimation factor
    */
   public int getDecimation() {
      return m_nDecimationFactor;
   }

   /**
    * Sets the expected video size. This can be called by the protocol to signal a change in
    * bitmap dimensions from preset values.
    * @param xRes The pixel array width
    * @param yRes The pixel array height
    */
   public void setVideoSize(int xRes, int yRes) {
      // Only a real change, or the first call, is applied. Sizes above 2000 in either axis are
      // ignored without any event. The bitmap size always mirrors the pixel array size here.
      if ((xRes != m_nPixelArrayWidth || yRes != m_nPixelArrayHeight || !m_initialModelSizeSet) && xRes <= MAX_VIDEO_WIDTH && yRes <= MAX_VIDEO_HEIGHT) {
         m_nPixelArrayHeight = yRes;
         m_nPixelArrayWidth = xRes;

         m_nBitmapWidth = xRes;
         m_nBitmapHeight = yRes;
         
         m_initialModelSizeSet = true;

         // Pointer range for one frame; for example, 1024 x 768 gives 786432.
         m_videoDataSize = xRes * yRes;

         // The region is emptied before listeners hear of the new size, so none of them sees
         // bounds left from the old size.
         this.resetDirtyRegion();
         fireVideoSizeChanged(xRes, yRes);
      }
   }

   /**
    * Gets the expected bitmap size as a Dimension object. Currently
    * the bitmap size is considered equal to the size set by the
    * parameter and geometry packets.
    * @return The expected image size.
    */
   public Dimension getBitmapSize() {
      return new Dimension(m_nBitmapWidth, m_nBitmapHeight);
   }

   public int getBitmapWidth() {
      return m_nBitmapWidth;
   }

   public int getBitmapHeight() {
      return m_nBitmapHeight;
   }

   /**
    * Sets additional properties for the model.
    */
   public void initModelProperties(int decimationFactor, int pixelArrayWidth, int pixelArrayHeight, int xPixelsPerDecodeAxis, int yPixelsPerDecodeAxis) {
      // The size event fires before the new decimation is stored. Listeners see the decimation
      // only with the property event that follows.
      setVideoSize(pixelArrayWidth, pixelArrayHeight);
      this.m_nDecimationFactor = decimationFactor;

      fireVideoPropertyChanged();
   }

   public void fireVideoPropertyChanged() {
      for (int i = 0; i < m_listeners.size(); i++) {
         VideoDataListener l = (VideoDataListener)m_listeners.elementAt(i);
         l.videoPropertyChanged();
      }
   }

   public void fireVideoSizeChanged(int xRes, int yRes) {
      for (int i = 0; i < m_listeners.size(); i++) {
         VideoDataListener l = (VideoDataListener)m_listeners.elementAt(i);
         l.videoSizeChanged(xRes, yRes);
      }
   }

   public void fireNewFrameAction() {
      // Holding the same lock as updateChangeRegion keeps region updates from slipping in between
      // the listener calls and the reset, where they would be lost.
      synchronized (this) {
         for (int i = 0; i < m_listeners.size(); i++) {
            VideoDataListener l = (VideoDataListener)m_listeners.elementAt(i);
            l.newFrameAction();
         }

         this.resetDirtyRegion();
      }
   }

   public void fireFrameCompleteAction() {
      for (int i = 0; i < m_listeners.size(); i++) {
         VideoDataListener l = (VideoDataListener)m_listeners.elementAt(i);
         l.frameCompleteAction();
      }
   }

   public ColorModel getColorModel() {
      return ColorModel.getRGBdefault();
   }

   public int getPointerIndex() {
      return m_position;
   }

   public void setPointerIndex(int position) {
      synchronized (this) {
         // Clamped to m_videoDataSize rather than size - 1, so an overshoot still reaches
         // checkFrameBoundary as a completed frame.
         if (position > m_videoDataSize)
            m_position = m_videoDataSize;
         else
            m_position = position;
      }

      // The frame check runs outside the lock.
      if (m_autoDetectFrameStart)
         checkFrameBoundary();
   }

   public int getVideoBufferSize() {
      return m_videoDataSize;
   }

   public void checkFrameBoundary() {
      // Completes the frame, starts the next one, then rewinds. The nested checkFrameBoundary call
      // from setPointerIndex(0) sees 0 and stops.
      if (m_position > m_videoDataSize - 1) {
         fireFrameCompleteAction();
         fireNewFrameAction();
         setPointerIndex(0);
      }
   }

   public void setIsDirty(boolean isDirty) {
      // An empty region is stored with its minimum above its maximum: (width, height) to (0, 0).
      if (isDirty)
         m_dirtyRegion.set(0, 0, this.getBitmapWidth(), this.getBitmapHeight());
      else
         m_dirtyRegion.set(this.getBitmapWidth(), this.getBitmapHeight(), 0, 0);
   }

   public boolean isDirty() {
      return m_dirtyRegion != null && !m_dirtyRegion.isEmpty();
   }

   public void setAutoDetectEndOfFrame(boolean isEnabled) {
      m_autoDetectFrameStart = isEnabled;
   }

   public boolean isAutoDetectEndOfFrameEnabled() {
      return m_autoDetectFrameStart;
   }

   /**
    * Default method for firing dirty region notification to listeners.
    */
   public void fireVideoRegionUpdated() {
      if (this.isDirty()) {
         // Listeners receive the shared region's bounds as plain values. The region is cleared
         // right after they return.
         DirtyRegion r = m_dirtyRegion;
         for (int i = 0; i < m_listeners.size(); i++) {
            VideoDataListener l = (VideoDataListener)m_listeners.elementAt(i);
            l.videoRegionUpdated(r.m_minX, r.m_minY, r.m_maxX, r.m_maxY);
         }
         this.resetDirtyRegion();
      }
   }

   public int getUpdateRegionMinX() {
      return 0;
   }

   /**
    * Accessor for DirtyRegion data.
    * @return The dirty region associated with the video data
    */
   public DirtyRegion getDirtyRegion() {
      return m_dirtyRegion;
   }

   /**
    * Resets the DirtyRegion to an empty region.
    */
   public void resetDirtyRegion() {
      // Uses the pixel array width with the bitmap height. setVideoSize keeps both pairs equal.
      m_dirtyRegion.set(this.getPixelArrayWidth(), this.getBitmapHeight(), 0, 0);
   }

   public int getDataLength() {
      // -1 means not rendering and is reported as no data.
      return m_position == -1 ? 0 : m_position;
   }

   /**
    * Clears and redraws entire display
    */
   public synchronized void reset() {
      // Marks the whole pixel array dirty and notifies listeners whatever the notification mode.
      clear();
      this.getDirtyRegion().combine(0, 0, getPixelArrayWidth(), getPixelArrayHeight());
      fireVideoRegionUpdated();
   }
   
   /**
    * Standard implementation of getImageProducer
    */   
   public ImageProducer getImageProducer(){
      // video model throw away implementation
      return null;
   }
   
   public Rectangle triggerImageProducerUpdate(){
      // video model throw away implementation
      return null;
   }

   /**
    * Sets the notification mode. The default implementation implements onRegion and
    * onFrame notification.
    * @param notificationMode
    */
   public void setNotificationMode(String notificationMode) {
      // Matching ignores case. Any other value throws and leaves the mode unchanged. A null mode
      // throws NullPointerException.
      if (notificationMode.equalsIgnoreCase("notify_on_frame")) {
         m_notifyOnRegion = false;
         this.m_notificationMode = notificationMode;
      }
      else if (notificationMode.equalsIgnoreCase("notify_on_update")) {
         m_notifyOnRegion = true;
         this.m_notificationMode = notificationMode;
      }
      else throw new RuntimeException("Invalid VideoModel notification mode: " + notificationMode);
   }

   public void resetDataMode() {
      // The raw data setters switch the mode to 2.
      m_dataMode = 1;
   }

   /**
    * Sets models data as a byte array
    * @param dataFormat Format of the raw data
    */

   public void setRawData(String dataFormat, byte[] iData, int offset, int iLength) {
      synchronized (m_rawDataMonitor) {
         // The buffer is reused and only grows, so bytes past iLength may hold earlier data. The
         // length itself is not stored.
         if (m_rawData == null || m_rawData.length < iLength)
            m_rawData = new byte[iLength];

         System.arraycopy(iData, offset, m_rawData, 0, iLength);

         m_dataMode = 2;
         m_rawDataFormat = dataFormat;
      }
   }
   
   /**
    * Set additional raw data at the given offset, growing the buffer when needed.
    */
   public void addRawData(String dataFormat, int destOffset, byte[] iData, int srcOffset, int iLength) {
      synchronized (m_rawDataMonitor) {
         // Growing keeps the earlier bytes. In a newly made array, any gap before destOffset is
         // zero.
         if (m_rawData == null) 
            m_rawData = new byte[destOffset + iLength];
         else if (m_rawData.length < destOffset + iLength){
            byte[] tmpArray = new byte[destOffset + iLength];
            System.arraycopy(m_rawData, 0, tmpArray, 0, m_rawData.length);
            m_rawData = tmpArray;
         }

         System.arraycopy(iData, srcOffset, m_rawData, destOffset, iLength);

         m_dataMode = 2;
         m_rawDataFormat = dataFormat;
      }

   }

   /**
    * Accessor for the raw data monitor object
    * @return The object used to monitor raw data access
    */
   public Object getRawDataMonitor() {
      // Whoever holds this monitor blocks setRawData, addRawData and setColorPalette.
      return m_rawDataMonitor;
   }

   /**
    * Accessor for the assumed data format
    * @return The format of the data contained in rawData
    */
   public String getDataFormat() {
      return m_rawDataFormat;
   }

   /**
    * Access to the video model data modes
    * @return The data mode currently set on the model.
    */
   public int getDataMode() {
      return m_dataMode;
   }

   /**
    * Accessor for the video model's raw data
    * @return The byte array containing the raw data
    */
   public byte[] getRawData() {
      // Returns the live array, not a copy; read it while holding getRawDataMonitor.
      return m_rawData;
   }

   public void setColorPalette(Color[] colorPalette) {
      synchronized (this.m_rawDataMonitor)
      {
         // used with raw indexed data; accessed by the decoder.
         this.colorPalette = colorPalette;
      }
   }

   public Color[] getColorPalette() {
      // used with raw indexed data; accessed by the decoder.
      return this.colorPalette;
   }
   
   /**
    * Storing a value fires no event; firePropertyChanged has to be called separately.
    */
   public void setProperty(String p_key, Object p_value){
      m_propertyMap.put(p_key, p_value);
   }
   
   public Object getProperty(String p_key, Object p_defVal){
      // A property never set gives the caller's default.
      return m_propertyMap.containsKey(p_key) ? m_propertyMap.get(p_key) : p_defVal;
   }
   
   public void firePropertyChanged(String p_key, Object p_oldVal, Object p_newVal) {
      for (int i = 0; i < m_listeners.size(); i++) {
         VideoDataListener l = (VideoDataListener)m_listeners.get(i);
         l.propertyChanged(p_key, p_oldVal, p_newVal);
      }
   }
   
   /**
    * Access to the maximum video width supported
    */
    static final int MAX_VIDEO_WIDTH = 2000;

   /**
    * Access to the maximum video height supported
    */
    static final int MAX_VIDEO_HEIGHT = 2000;

}
