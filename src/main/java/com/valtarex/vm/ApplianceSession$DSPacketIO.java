/*
 * Frames and moves the session's messages over the socket streams. readDSData fills a pooled
 * DSData buffer with one whole message: first the 10-byte header, then as many more bytes as its
 * length field gives. writeDSData sends a buffer's used bytes and hands the buffer back to the
 * pool. The queue given to the constructor is that pool; ApplianceSession passes its available
 * queue, so each written buffer goes back there. A run flag, guarded by its own lock, is cleared
 * by the session's stop.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketException;

class ApplianceSession$DSPacketIO
{
  private DataInputStream input;

  private DataOutputStream output;

  private ApplianceSession$DSQueue queue;

  /**
   * Guards running, which one thread may clear through setRunPacketIO while another checks it in
   * readDSData.
   */
  private Object lock;

  private boolean running;

  private final ApplianceSession session;

  ApplianceSession$DSPacketIO(ApplianceSession session, DataInputStream input, DataOutputStream output, ApplianceSession$DSQueue queue)
    throws IOException
  {
    this.session = session;

    this.lock = new Object();

    this.input = input;
    this.output = output;

    this.queue = queue;
    this.running = true;
  }

  /**
   * Returns the filled buffer with its used length set, or null when the stream ends partway
   * through a message; header lengths under 10 raise IOException. Example: a length field of 30
   * gives a 20-byte body read into buffer[10..29] and a used length of 30.
   */
  protected DSData readDSData()
    throws IOException, Exception
  {
    boolean flag = JFrameVirtualMedia.flag;
    // The buffer comes from the queue; on end of stream it is put back before null is returned.
    DSData data = this.queue.getData();

    byte[] buffer = data.getData();
    int bodyLength = 0;
    // With the flag clear, a stopped packet IO returns null before reading, and a running one
    // starts the header at offset 0.
    int offset = isRunPacketIOSet() ? 1 : 0;
    if (!flag) {
      if (offset == 0) {
        return null;
      }
      offset = 0;
    }
    try
    {
      // read the 10 byte header
      while (offset < 10) {
        // read may return fewer bytes than asked, so the header is gathered until all 10 are in; a
        // negative count means the peer closed the stream.
        int read = this.input.read(buffer, offset, 10 - offset);
        if (flag) {
          return null;
        }
        if (read < 0)
        {
          this.queue.put(data);

          return null;
        }
        offset += read;
      }

      // getPacketLength reads the total length from the header just received, which is why the
      // whole header must be in first.
      int packetLength = data.getPacketLength();
      if (packetLength < 10) {
        throw new IOException("Invalid packet length " + packetLength);
      }

      // A message longer than the pooled buffer gets a new array of exactly its length, with the
      // header copied over; the DSData keeps the larger array from then on.
      if (packetLength > buffer.length) {
        byte[] larger = new byte[packetLength];
        System.arraycopy(buffer, 0, larger, 0, 10);

        data.setData(larger);
        buffer = larger;
      }

      bodyLength = packetLength - 10;
      for (int received = 0; received < bodyLength; ) {
        // The same partial-read loop for the body, writing after the header at offset 10 +
        // received.
        int read = this.input.read(buffer, 10 + received, bodyLength - received);
        if (read < 0)
        {
          Trace.logInfo(zkmToString(""), zkmToString("") + read);

          this.queue.put(data);

          return null;
        }
        received += read;
      }

      data.setUsedLength(10 + bodyLength);

      return data;
    }
    catch (IOException e)
    {
      // Each failure is logged with the first eight header bytes and the body length, then
      // rethrown unchanged.
      Trace.logError(zkmToString(""), zkmToString("") + e.getMessage() + zkmToString("") + buffer[0] + " " + buffer[1] + " " + buffer[2] + " " + buffer[3] + " " + buffer[4] + " " + buffer[5] + " " + buffer[6] + " " + buffer[7] + zkmToString("") + bodyLength, e);
      throw e;
    }
    catch (IndexOutOfBoundsException e)
    {
      Trace.logError(zkmToString(""), zkmToString("") + e.getMessage() + zkmToString("") + buffer[0] + " " + buffer[1] + " " + buffer[2] + " " + buffer[3] + " " + buffer[4] + " " + buffer[5] + " " + buffer[6] + " " + buffer[7] + zkmToString("") + bodyLength, e);
      throw e;
    }
    catch (Exception e)
    {
      Trace.logError(zkmToString(""), zkmToString("") + e.getMessage() + zkmToString("") + buffer[0] + " " + buffer[1] + " " + buffer[2] + " " + buffer[3] + " " + buffer[4] + " " + buffer[5] + " " + buffer[6] + " " + buffer[7] + zkmToString("") + bodyLength, e);
      throw e;
    }
  }

  /**
   * Writes only the used length, not the whole array, and flushes so the message leaves at once.
   * It then returns the buffer to the queue, so the caller must not touch data afterwards.
   */
  private void writeDSData(DSData data) throws IOException, SocketException {
    this.output.write(data.getData(), 0, data.getUsedLength());

    this.output.flush();

    this.queue.put(data);
  }

  /**
   * Lets ApplianceSession, which cannot call the private writeDSData, send a buffer; login uses it
   * before the output thread exists.
   */
  static void writeData(ApplianceSession$DSPacketIO packetIO, DSData data) throws IOException, SocketException {
    packetIO.writeDSData(data);
  }

  /**
   * The session's stop calls this with false.
   */
  protected void setRunPacketIO(boolean running)
  {
    synchronized (this.lock)
    {
      this.running = running;
    }
  }

  private boolean isRunPacketIOSet() {
    synchronized (this.lock) {
      return this.running;
    }
  }

  /**
   * XORs each character with one of five values picked by its index modulo 5; for example, the
   * character at index 7 uses the value for index 2, which is 0x12.
   */
  private static String zkmToString(String text)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      switch (i % 5) {
      case 0:
        chars[i] = (char)(chars[i] ^ 0x4);
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ 'A');
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ 0x12);
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ 'N');
        break;
      default:
        chars[i] = (char)(chars[i] ^ 'o');
      }

    }
    return new String(chars);
  }
}
