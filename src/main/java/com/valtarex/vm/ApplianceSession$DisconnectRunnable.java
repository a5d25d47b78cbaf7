/*
 * Tells the user why the appliance ended the session. It runs on a thread that dispatch starts
 * when a disconnect message arrives, while dispatch goes on to drop the local mappings and stop
 * the session. With JFrameVirtualMedia.flag clear, run turns the reason byte into a message and a
 * session log entry, then shows the message in a blocking information dialog.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.video.SessionManager;

import java.text.MessageFormat;

import javax.swing.JOptionPane;

class ApplianceSession$DisconnectRunnable
  implements Runnable
{
  private final ApplianceSession session;

  /**
   * The reason byte, byte 12 of the disconnect message.
   */
  private final byte code;

  ApplianceSession$DisconnectRunnable(ApplianceSession session, byte code)
  {
    this.session = session; this.code = code;
  }

  public void run()
  {
    boolean flag = JFrameVirtualMedia.flag;
    String message = "";
    int count = this.code;
    if (!flag) {
      // Reasons 0 to 3 are logged at level 2; reason 2 formats the appliance name from BrandNaming
      // into its message.
      switch (this.code) {
      case 0:
        Trace.logInfo(zkmToString(""), zkmToString(""));
        message = ApplianceSession.strings.getString(zkmToString(""));
        this.session.logEventSession(2, ApplianceSession.strings.getString(zkmToString("")));
        break;
      case 1:
        Trace.logInfo(zkmToString(""), zkmToString(""));
        message = ApplianceSession.strings.getString(zkmToString(""));
        this.session.logEventSession(2, ApplianceSession.strings.getString(zkmToString("")));
        break;
      case 2:
        Trace.logInfo(zkmToString(""), zkmToString(""));
        Object[] nameArguments = { BrandNaming.getApplianceName(true) };
        message = MessageFormat.format(ApplianceSession.strings.getString(zkmToString("")), nameArguments);
        this.session.logEventSession(2, ApplianceSession.strings.getString(zkmToString("")));
        break;
      case 3:
        Trace.logInfo(zkmToString(""), zkmToString(""));
        message = ApplianceSession.strings.getString(zkmToString(""));
        this.session.logEventSession(2, ApplianceSession.strings.getString(zkmToString("")));
        break;
      // Reason 4 is logged at level 3, which logEventSession writes as an error.
      case 4:
        Trace.logInfo(zkmToString(""), zkmToString(""));
        message = ApplianceSession.strings.getString(zkmToString(""));
        this.session.logEventSession(3, zkmToString(""));
        break;
      // Reason 6 is logged but chooses no message, so run returns without a dialog, as it does for
      // any reason outside 0 to 4.
      case 6:
        Trace.logInfo(zkmToString(""), zkmToString(""));
        message = "";
        this.session.logEventSession(2, ApplianceSession.strings.getString(zkmToString("")));
        break;
      default:
        break;
      }
      count = message.length();
      if (count <= 0) {
        return;
      }
      Trace.logInfo(zkmToString(""), zkmToString(""));
      count = 1;
    }

    Object[] arguments = new Object[count];
    arguments[0] = message;
    MessageFormat.format(ApplianceSession.strings.getString(zkmToString("")), arguments);
    // dialogShown stays set for as long as the blocking dialog is up.
    ApplianceSession.setDialogShown(this.session, true);
    // The parent is the showing frame whose title contains the device ID, else the first showing
    // frame, else null.
    JOptionPane.showMessageDialog(SessionManager.getFrameForSession(this.session.getDeviceID(), true), message, ApplianceSession.strings.getString(zkmToString("")), JOptionPane.INFORMATION_MESSAGE);

    ApplianceSession.setDialogShown(this.session, false);
    Trace.logInfo(zkmToString(""), zkmToString(""));
  }

  private static String zkmToString(String text)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      switch (i % 5) {
      case 0:
        chars[i] = (char)(chars[i] ^ 'p');
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ '6');
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ ';');
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ ' ');
        break;
      default:
        chars[i] = (char)(chars[i] ^ 'j');
      }

    }
    return new String(chars);
  }
}
