/*
 * Waits for the session to start, then periodically asks the session's drive mapper to find drive
 * changes, passing the session's read-only setting. Startup waiting is bounded at 20 tries of 100
 * ms, about two seconds. Each later cycle sleeps in 100 ms steps up to 100 times, about ten
 * seconds, and checks isSessionRunning at every step. A stopped session therefore ends the thread
 * within roughly 100 ms.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

class ApplianceSession$ThreadCheckLocalDrives extends Thread
{
  private final ApplianceSession session;

  ApplianceSession$ThreadCheckLocalDrives(ApplianceSession session)
  {
    this.session = session;
  }

  public void run()
  {
    int retries = 20;
    // wait up to two seconds for the session to start
    while ((!this.session.isSessionRunning()) && (retries-- > 0)) {
      try
      {
        // Interruptions are ignored, so the wait is bounded by the retry count, not by elapsed
        // time.
        Thread.sleep(100L);
      }
      catch (InterruptedException e)
      {
      }
    }
    Trace.logInfo(zkmToString(""), zkmToString(""));

    while (this.session.isSessionRunning()) {
      int countdown = 100;
      // look for drive changes about every ten seconds
      while ((this.session.isSessionRunning()) && (countdown-- > 0)) {
        try {
          Thread.sleep(100L);
        }
        catch (InterruptedException e) {
        }
      }
      // Checked again because the countdown loop can end early when the session stops, and no scan
      // should run then.
      if (this.session.isSessionRunning()) {
        Trace.logInfo(zkmToString(""), zkmToString(""));
        ApplianceSession.getDriveMapper(this.session).findDriveChanges(ApplianceSession.getReadOnly(this.session));
      }
    }
    Trace.logInfo(zkmToString(""), zkmToString(""));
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
        chars[i] = (char)(chars[i] ^ '~');
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ 'o');
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ '1');
        break;
      default:
        chars[i] = (char)(chars[i] ^ 's');
      }

    }
    return new String(chars);
  }
}
