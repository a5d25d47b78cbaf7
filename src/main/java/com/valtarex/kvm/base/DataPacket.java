package com.valtarex.kvm.base;

/**
 * A DataPacket is a simple container for data transfer between threads.
 */

public class DataPacket {

   /**
    * Data byte array, grown when a larger packet is set
    */
   byte[] m_data = new byte[8196];
   /**
    * Length of data in byte array
    */
   int m_dataLength;

   /**
    * Sets the data for this packet
    * @param dataArray The raw data to transfer between threads
    * @param dataLength The length of the raw data
    */
   void setData(byte[] dataArray, int offset, int dataLength) {
      // The buffer only grows, so getData may return more bytes than getLength.
      if (m_data.length < dataLength) m_data = new byte[dataLength];

      // The data is copied, so the caller may reuse its array once this returns.
      System.arraycopy(dataArray, offset, m_data, 0, dataLength);
      
      m_dataLength = dataLength;
   }

   /**
    * Returns the length of the data associated with the packet
    * @return The length of the data in the packet
    */
   public int getLength() {
      return m_dataLength;
   }

   /**
    * Returns the raw data associated with the packet. This data should only be accessed between
    * getLength number of bytes, as the byte array maybe larger than the valid section.
    * @return The raw data stored in this packet
    */
   public byte[] getData() {
      return m_data;
   }
}
