/*
 * Writer thread, started from its constructor at maximum priority. It drains the queue into packet
 * IO and stamps the session's last-activity time after each write. When the queue is empty it
 * blocks in waitForData, then rechecks the running flag. Errors are logged and turn off the
 * session's running flag, which also stops the input and heartbeat loops.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

class ApplianceSession$ThreadDSDataOutput extends Thread
{
  ApplianceSession$DSQueue queue;

  ApplianceSession$DSPacketIO packetIO;

  private final ApplianceSession session;

  ApplianceSession$ThreadDSDataOutput(ApplianceSession session, ApplianceSession$DSQueue queue, ApplianceSession$DSPacketIO packetIO)
  {
    super(zkmToString(""));

    this.session = session;
    this.queue = queue;
    this.packetIO = packetIO;

    setPriority(MAX_PRIORITY);

    start();
  }

  public void run()
  {
    boolean flag = JFrameVirtualMedia.flag;
    outer:
    while (ApplianceSession.isRunning(this.session)) {
      try
      {
        while (this.queue.hasData()) {
          DSData data = this.queue.getData();
          ApplianceSession$DSPacketIO.writeData(this.packetIO, data);

          // The heartbeat thread measures idle time from this timestamp, so every write postpones
          // the next keep-alive.
          ApplianceSession.setLastActivity(this.session, System.currentTimeMillis());
          if (flag) {
            continue outer;
          }
        }
        // Returns once data may be available, and the outer loop then rechecks that the session is
        // still running before draining again.
        this.queue.waitForData();
      }
      catch (Exception e) {
        Trace.logError(zkmToString(""), zkmToString("") + e.getMessage(), e);

        ApplianceSession.setRunning(this.session, false);
        break;
      }
    }
  }

  private static String zkmToString(String text)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      switch (i % 5) {
      case 0:
        chars[i] = (char)(chars[i] ^ 'z');
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ 't');
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ 0x2);
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ '<');
        break;
      default:
        chars[i] = (char)(chars[i] ^ 0x1E);
      }

    }
    return new String(chars);
  }
}
