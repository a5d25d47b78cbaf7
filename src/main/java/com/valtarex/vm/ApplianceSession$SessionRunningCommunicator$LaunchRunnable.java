/*
 * Launches a viewer: run logs a line, then passes the stored arguments to VirtualMedia.main on the
 * thread running it.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

class ApplianceSession$SessionRunningCommunicator$LaunchRunnable
  implements Runnable
{
  /**
   * The command-line arguments, handed on as they are to VirtualMedia.main.
   */
  private final String[] args;

  private final ApplianceSession$SessionRunningCommunicator communicator;

  ApplianceSession$SessionRunningCommunicator$LaunchRunnable(ApplianceSession$SessionRunningCommunicator communicator, String[] args)
  {
    this.communicator = communicator; this.args = args;
  }

  public void run()
  {
    Trace.logInfo(zkmToString(""), zkmToString(""));

    VirtualMedia.main(this.args);
  }

  /**
   * Turns a string through a per-index XOR, the character at index i taking the value listed for i
   * modulo 5.
   */
  private static String zkmToString(String text)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      switch (i % 5) {
      case 0:
        chars[i] = (char)(chars[i] ^ '[');
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ '0');
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ '1');
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ 'h');
        break;
      default:
        chars[i] = (char)(chars[i] ^ 0xE);
      }

    }
    return new String(chars);
  }
}
