/*
 * Holds objects in a fixed-size circular buffer and hands them between threads in first-in,
 * first-out order. put and get keep retrying the synchronized putObject and getObject, pausing in
 * waitForData between tries. Each successful insert or removal calls notifyAll so that waiting
 * threads retry at once. The indexes and count change only inside synchronized methods.
 */
package com.valtarex.vm;

import java.io.IOException;

public class Queue {
   private Object[] buffer;
   private int write_index, read_index;
   private int capacity, count;

   public Queue(int size) {
      // A negative size prints the trace and falls back to a zero-length array, while capacity
      // still keeps the requested size.
      try {
         this.buffer = new Object[size];
      } catch (NegativeArraySizeException nase) {
         nase.printStackTrace();
         this.buffer = new Object[0];
      }
      this.write_index = 0;
      this.read_index = 0;
      this.capacity = size;
      this.count = 0;
   }

   public Queue(Object[] source) {
      this.buffer = new Object[source.length];
      this.write_index = 0;
      this.read_index = 0;
      this.capacity = source.length;
      // The copy starts full with read_index on the oldest element; write_index 0 is right because
      // slot 0 frees up first.
      this.count = source.length;

      System.arraycopy(source, 0, this.buffer, 0, source.length);
   }

   private synchronized void putObject(Object value) throws IOException {
      if (count >= capacity) {
         // A full buffer is reported by exception; put catches it and waits before trying again.
         throw new IOException(decodeString(""));
      } else {
         buffer[write_index] = value;
         count++;
         write_index++;

         // With capacity 3, writing at index 2 moves write_index to 3, which wraps to 0.
         if (write_index >= capacity) {
            write_index = 0;
         }
      }
      notifyAll();
   }

   public void put(Object value) {
      boolean success = false;

      while(!success) {
         try {
            this.putObject(value);
            success = true;
         } catch (IOException ioe) {
            this.waitForData();
         }
      }
   }

   private synchronized Object getObject() {
      Object result = null;

      if (count > 0) {
         result = buffer[read_index];
         // Clearing the slot drops the buffer's reference to the removed object.
         buffer[read_index] = null;

         count--;
         read_index++;
         if (read_index >= capacity) {
            read_index = 0;
         }
         notifyAll();
         return result;
      } else {
         return null;
      }
   }

   public Object get() {
      Object result = null;

      while(true) {
         result = this.getObject();
         // getObject returns null only when the buffer is empty, so get blocks until it receives a
         // non-null element.
         if (result == null) {
            this.waitForData();
         }

         if (result != null) {
            return result;
         }
      }
   }

   public synchronized final int getSize() {
      return capacity;
   }

   public synchronized final int getUsedElements() {
      return count;
   }

   public synchronized boolean hasData() {
      return (count > 0) ? true : false;
   }

   public synchronized int getAvailableSpace() {
      return capacity - count;
   }

   public synchronized void waitForData() {
      try {
         // wait releases the monitor so other threads can put or get; it returns on notifyAll or
         // after 50 ms, and an interrupt is swallowed so the caller keeps looping.
         wait(50);
      } catch (InterruptedException ie) {
      }
   }

   private static String decodeString(String str) {
      char[] chars = str.toCharArray();


      // Each character is XORed with a value picked by its position modulo 5, so applying the
      // method twice restores the input.
      for (int i = 0; i < chars.length; i++) {
         int key = 0;
         switch (i % 5) {
            case 0:
               key = 50;
               break;
            case 1:
               key = 12;
               break;
            case 2:
               key = 42;
               break;
            case 3:
               key = 37;
               break;
            default:
               key = 93;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars);
   }
}
