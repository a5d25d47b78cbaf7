/*
 * Gives the session one open local drive per mapped remote drive: either a native handle from the
 * native library or, for mode 5, a RandomAccessFile that mapDrive stores in the file field.
 * mapDrive builds the object with the local drive's type as mode and opens it. readBlocks and
 * writeBlocks lock on the object and call seekDevice before readDevice or write. The session's
 * closeFile closes the file and, when the handle is not negative, the native drive. Native
 * ExceptionRequestFailed errors become IOException, so callers handle one type.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

class ApplianceSession$FileStuff
{
  private FileChannel channel;

  private FileLock lock;

  /**
   * The native drive handle; -1 means none, and the session closes the native drive only when it
   * is 0 or more.
   */
  private int handle;

  /**
   * Set by ApplianceSession.mapDrive for an ISO image (mode 5); it is read and seeked in place of
   * the handle.
   */
  protected RandomAccessFile file;

  /**
   * The local drive type; 5 selects the RandomAccessFile path in seekDevice and readDevice.
   */
  protected int mode;

  private final ApplianceSession session;

  public ApplianceSession$FileStuff(ApplianceSession session, int mode)
  {
    this.session = session;
    this.channel = null;
    this.lock = null;
    this.handle = -1;

    this.mode = mode;
  }

  /**
   * Opens the named drive natively and keeps its handle; with the flag clear, it returns true
   * unless the handle is -1. access is only logged, while writeAccess and exclusive go to
   * openDrive; mapDrive asks for exclusive access and for write access only when not read-only.
   */
  public boolean openFile(String name, String access, boolean writeAccess, boolean exclusive)
    throws IOException, FileNotFoundException
  {
    Trace.logInfo(zkmToString(""), zkmToString("") + name + zkmToString("") + access + zkmToString("") + writeAccess + zkmToString("") + exclusive);
    try
    {
      this.handle = ApplianceSession.getNativeLibrary(this.session).openDrive(name, writeAccess, exclusive);

      Trace.logInfo(zkmToString(""), zkmToString("") + this.handle);

      return (JFrameVirtualMedia.flag) ? (this.handle & 0x1) != 0 : this.handle != -1;
    }
    catch (ExceptionRequestFailed e)
    {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Seeks the native handle; with the flag clear, a negative handle makes this a no-op.
   */
  public void seek(long position) throws IOException {
    try {
      if ((!JFrameVirtualMedia.flag) && (this.handle < 0)) {
        return;
      }
      ApplianceSession.getNativeLibrary(this.session).seekDrive(this.handle, position);
    }
    catch (ExceptionRequestFailed e)
    {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Seeks to a byte offset; readBlocks passes start block times block size, so block 16 of
   * 2048-byte blocks is offset 32768. With the flag clear, mode 5 seeks the RandomAccessFile and
   * returns; any other mode needs a handle, or nothing happens.
   */
  public void seekDevice(long position) throws IOException {
    boolean flag = JFrameVirtualMedia.flag;
    int value = this.handle;
    if (!flag) {
      // an ISO image is read through file and needs no native handle
      if ((value < 0) && (this.mode != 5)) {
        return;
      }
      value = this.mode;
    }
    try
    {
      if (value == 5) {
        this.file.seek(position);
        if (!flag) {
          return;
        }
      }
      ApplianceSession.getNativeLibrary(this.session).seekDrive(this.handle, position);
    }
    catch (ExceptionRequestFailed e) {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * The read variants pass straight to the native library, reading at the current position, a
   * sector, or a start and length, and return the library's count.
   */
  public int read(byte[] buffer) throws IOException {
    int count = 0;
    try {
      count = ApplianceSession.getNativeLibrary(this.session).readDrive(this.handle, buffer);
    }
    catch (ExceptionRequestFailed e) {
      throw new IOException(e.getMessage());
    }
    return count;
  }

  public int read(byte[] buffer, int sector) throws IOException {
    int count = 0;
    try {
      count = ApplianceSession.getNativeLibrary(this.session).readDrive(this.handle, sector, buffer);
    }
    catch (ExceptionRequestFailed e) {
      throw new IOException(e.getMessage());
    }
    return count;
  }

  public int readDrive(byte[] buffer, int start, int length) throws IOException {
    int count = 0;
    try {
      count = ApplianceSession.getNativeLibrary(this.session).readDrive(this.handle, start, length, buffer);
    }
    catch (ExceptionRequestFailed e) {
      throw new IOException(e.getMessage());
    }
    return count;
  }

  /**
   * CD variant: reads the given sector through readCDDevice.
   */
  public int readCD(byte[] buffer, int sector) throws IOException {
    int count = 0;
    try {
      count = ApplianceSession.getNativeLibrary(this.session).readCDDevice(this.handle, sector, buffer);
    }
    catch (ExceptionRequestFailed e) {
      throw new IOException(e.getMessage());
    }
    return count;
  }

  /**
   * Reads into the whole buffer and retries on failure. Each exception is logged; with the flag
   * clear, the sixth failed attempt is rethrown as IOException, and 500 ms sleeps come between
   * attempts, about 2.5 s in all. With the flag clear, mode 5 reads the file and other modes read
   * the native handle, failing when it is -1.
   */
  public int readDevice(byte[] buffer) throws IOException {
    boolean flag = JFrameVirtualMedia.flag;
    int attempts = 0;
    while (true)
    {
      try
      {
        int result;
        if (this.mode == 5) {
          // RandomAccessFile.read may fill less than the buffer and returns -1 at end of file;
          // readBlocks adds only non-negative counts to its totals.
          result = this.file.read(buffer);
        }
        else {
          result = this.handle;
          if (!flag) {
            if (result == -1) {
              throw new IOException(zkmToString(""));
            }
            result = ApplianceSession.getNativeLibrary(this.session).readDrive(this.handle, buffer);
          }
        }
        return result;
      }
      catch (Exception e)
      {
        Trace.logError(zkmToString(""), zkmToString("") + e.getMessage());
        attempts++;
        if (!flag) {
          if (attempts > 5) {
            throw new IOException(e.getMessage());
          }
          try {
            Thread.sleep(500L);
          } catch (Exception ignored) {
          }
        }
      }
    }
  }

  /**
   * Writes at the position the last seek left; writeBlocks seeks first while holding the same
   * lock.
   */
  public void write(byte[] buffer) throws IOException {
    try {
      ApplianceSession.getNativeLibrary(this.session).writeDrive(this.handle, buffer);
    }
    catch (ExceptionRequestFailed e)
    {
      throw new IOException(e.getMessage());
    }
  }

  public boolean isLockShared() {
    return (!JFrameVirtualMedia.flag) && (this.lock == null) ? false : this.lock.isShared();
  }

  /**
   * Closes only the native handle; the session closes the RandomAccessFile itself and calls this
   * only for a handle of 0 or more.
   */
  public void closeFile()
    throws IOException
  {
    Trace.logInfo(zkmToString(""), zkmToString(""));

    Trace.logInfo(zkmToString(""), zkmToString("") + this.handle);
    try
    {
      ApplianceSession.getNativeLibrary(this.session).closeDrive(this.handle);
    }
    catch (ExceptionRequestFailed e)
    {
      throw new IOException(e.getMessage());
    }
  }

  public int getFileHandle()
  {
    return this.handle;
  }

  /**
   * XORs each character with one of five values chosen by its index modulo 5.
   */
  private static String zkmToString(String text)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      switch (i % 5) {
      case 0:
        chars[i] = (char)(chars[i] ^ 0x7F);
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ 'K');
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ 0x3);
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ 0xB);
        break;
      default:
        chars[i] = (char)(chars[i] ^ 'P');
      }

    }
    return new String(chars);
  }
}
