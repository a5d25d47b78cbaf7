/*
 * Low-priority keep-alive thread that wakes about every 100 ms while the session runs. After more
 * than 10 seconds since the last write it takes a buffer from the session's availableQueue,
 * formats a 12-byte AVMP packet of message type 1024, and queues it on outputQueue. Only the
 * output thread updates last activity, so the idle timer resets when the heartbeat is written, not
 * when it is queued.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;

class ApplianceSession$ThreadDSSendHeartbeat extends Thread
{
  private final ApplianceSession session;

  ApplianceSession$ThreadDSSendHeartbeat(ApplianceSession session)
  {
    super(zkmToString(""));
    this.session = session;

    setPriority(MIN_PRIORITY);

    start();
  }

  public void run() {
    boolean flag = JFrameVirtualMedia.flag;
    while (ApplianceSession.isRunning(this.session)) {
      long elapsed = System.currentTimeMillis() - ApplianceSession.getLastActivity(this.session);

      if (!flag) {
        // send a keep-alive packet after ten seconds without output
        if (elapsed > 10000L) {
          try {
            DSData data = this.session.availableQueue.getData();
            // Marks 12 bytes as used, matching the length passed to setMessageType below.
            data.setUsedLength(12);

            PacketAVMP packet = new PacketAVMP(data);

            packet.setMessageType(1024, 12);

            // Goes through outputQueue, so the output thread writes it and refreshes the
            // last-activity time.
            this.session.outputQueue.put(packet.getData());

            Trace.logInfo(zkmToString(""), zkmToString(""));
          }
          catch (IOException e) {
            // A failure is only logged. Last activity is unchanged, so the next tick tries again.
            Trace.logError(zkmToString(""), zkmToString("") + e.getMessage(), e);
          }
        }
        // Replaces the measured gap with the polling interval. For example, after 12 s of silence
        // elapsed is 12000, but the thread still sleeps only 100 ms.
        elapsed = 100L;
      }
      try
      {
        sleep(elapsed);
      }
      catch (InterruptedException e)
      {
      }
      if (flag)
        break;
    }
  }

  private static String zkmToString(String text)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      switch (i % 5) {
      case 0:
        chars[i] = (char)(chars[i] ^ 0x5);
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ 0x18);
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ 'W');
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ '\'');
        break;
      default:
        chars[i] = (char)(chars[i] ^ 'g');
      }

    }
    return new String(chars);
  }
}
