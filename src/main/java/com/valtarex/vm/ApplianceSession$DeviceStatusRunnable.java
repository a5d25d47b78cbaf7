/*
 * Handles one device status message on its own thread, which ApplianceSession's dispatch starts
 * for each status it receives. By then dispatch has already settled any map request waiting on
 * that remote drive. When JFrameVirtualMedia.flag is clear, run picks a user message by status.
 * For the statuses that end a mapping, it also unmaps the local drive mapped to the remote drive,
 * which sends an unmap to the appliance, tells the listeners and closes the drive.
 */
package com.valtarex.vm;

import com.valtarex.lib.gui.dialogs.Message;

import java.text.MessageFormat;

class ApplianceSession$DeviceStatusRunnable
  implements Runnable
{
  private final ApplianceSession session;

  /**
   * The 32-bit status from bytes 12 to 15 of the message.
   */
  private final int status;

  /**
   * The remote drive (disk ID) the status is for; the drive mapper turns it into the local drive.
   */
  private final short remoteDrive;

  ApplianceSession$DeviceStatusRunnable(ApplianceSession session, int status, short remoteDrive)
  {
    this.session = session; this.status = status; this.remoteDrive = remoteDrive;
  }

  public void run()
  {
    boolean flag = JFrameVirtualMedia.flag;
    String message = "";
    // length starts as the status and, with the flag clear, is replaced by the message length; a
    // message is shown only when length ends up positive.
    int length = this.status;
    if (!flag) {
      LocalDrive drive;
      switch (this.status) {
      // -1 and 2 put the local drive's name into the message when a drive is mapped, after
      // unmapping it; with no mapping a fixed text is used.
      case -1:
        drive = ApplianceSession.getDriveMapper(this.session).getRemoteDriveToLocalDriveMapping(this.remoteDrive);
        if (drive == null) {
          message = ApplianceSession.strings.getString(zkmToString(""));
        } else {
          this.session.unmapDrive(drive.getDriveNumber());
          Object[] arguments = { drive.getName() };
          message = MessageFormat.format(ApplianceSession.strings.getString(zkmToString("")), arguments);
        }
        break;
      // Mapped, unmapped and reset done need no message here; for a mapped status, dispatch has
      // already woken mapDrive.
      case ApplianceSession.STATUS_MAPPED:
      case ApplianceSession.STATUS_UNMAPPED:
      case ApplianceSession.STATUS_RESET:
        break;
      case 2:
        drive = ApplianceSession.getDriveMapper(this.session).getRemoteDriveToLocalDriveMapping(this.remoteDrive);
        if (drive == null) {
          message = ApplianceSession.strings.getString(zkmToString(""));
        } else {
          this.session.unmapDrive(drive.getDriveNumber());
          Object[] arguments = { drive.getName() };
          message = MessageFormat.format(ApplianceSession.strings.getString(zkmToString("")), arguments);
        }
        break;
      // 4 and 8 choose the message first and unmap if a drive is mapped; 5 does the same in the
      // other order, and 6 unmaps without a message.
      case 4:
        message = ApplianceSession.strings.getString(zkmToString(""));
        drive = ApplianceSession.getDriveMapper(this.session).getRemoteDriveToLocalDriveMapping(this.remoteDrive);
        if (drive != null)
          this.session.unmapDrive(drive.getDriveNumber());
        break;
      case 5:
        drive = ApplianceSession.getDriveMapper(this.session).getRemoteDriveToLocalDriveMapping(this.remoteDrive);
        if (drive != null)
          this.session.unmapDrive(drive.getDriveNumber());
        message = ApplianceSession.strings.getString(zkmToString(""));
        break;
      case 6:
        drive = ApplianceSession.getDriveMapper(this.session).getRemoteDriveToLocalDriveMapping(this.remoteDrive);
        if (drive != null)
          this.session.unmapDrive(drive.getDriveNumber());
        break;
      case 8:
        message = ApplianceSession.strings.getString(zkmToString(""));
        drive = ApplianceSession.getDriveMapper(this.session).getRemoteDriveToLocalDriveMapping(this.remoteDrive);
        if (drive != null)
          this.session.unmapDrive(drive.getDriveNumber());
        break;
      default:
        break;
      }
      length = message.length();
    }

    if (length > 0) {
      // The message goes to the component set through setParent, which stays null until setParent
      // is called.
      Message.show(ApplianceSession.getFrame(this.session), message);
    }
  }

  /**
   * The same index-based XOR as the other helpers of this kind, with its own five values.
   */
  private static String zkmToString(String text)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      switch (i % 5) {
      case 0:
        chars[i] = (char)(chars[i] ^ ')');
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ 'Y');
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ 'h');
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ '6');
        break;
      default:
        chars[i] = (char)(chars[i] ^ 'B');
      }

    }
    return new String(chars);
  }
}
