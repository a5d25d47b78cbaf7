/*
 * Reader thread, started from its own constructor at maximum priority. While the session's running
 * flag holds, it reads DSData from packet IO and puts each item on the given queue. A null read
 * means nothing arrived, so it sleeps 10 ms before polling again. Any exception is logged and
 * clears the session's running flag, which the output and heartbeat threads also poll.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

class ApplianceSession$ThreadDSDataInput extends Thread
{
  ApplianceSession$DSQueue queue;

  ApplianceSession$DSPacketIO packetIO;

  private final ApplianceSession session;

  ApplianceSession$ThreadDSDataInput(ApplianceSession session, ApplianceSession$DSQueue queue, ApplianceSession$DSPacketIO packetIO)
  {
    super(zkmToString(""));

    this.session = session;
    this.queue = queue;
    this.packetIO = packetIO;

    setPriority(MAX_PRIORITY);

    // start is the last step, after every field is assigned, so run never sees a null queue or
    // packet IO.
    start();
  }

  public void run()
  {
    boolean flag = JFrameVirtualMedia.flag;
    while (ApplianceSession.isRunning(this.session)) {
      try
      {
        DSData data = this.packetIO.readDSData();
        if (!flag) {
          if (data != null) {
            this.queue.put(data);
            // Skips the sleep, so back-to-back data is read without delay.
            continue;
          }
          try {
            sleep(10L);
          }
          catch (InterruptedException e) {
          }
        }
      }
      catch (Exception e) {
        Trace.logError(zkmToString(""), zkmToString("") + e.getMessage(), e);

        // Clearing the shared flag stops the other session threads as well, not just this reader.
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
        chars[i] = (char)(chars[i] ^ 'u');
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ 0x17);
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ 'S');
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ 'y');
        break;
      default:
        chars[i] = (char)(chars[i] ^ 'J');
      }

    }
    return new String(chars);
  }
}
