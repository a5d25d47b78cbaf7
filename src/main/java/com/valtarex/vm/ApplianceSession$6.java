package com.valtarex.vm;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

class ApplianceSession$6
  implements Runnable
{
  private final ApplianceSession session;

  private final short driveIndex;

  ApplianceSession$6(ApplianceSession session, short driveIndex)
  {
    this.session = session; this.driveIndex = driveIndex;
  }

  public void run()
  {
    boolean flag = JFrameVirtualMedia.flag;
    LocalDrive drive = ApplianceSession.getDriveMapper(this.session).getRemoteDriveToLocalDriveMapping(this.driveIndex);
    if (drive == null)
      return;
    this.session.unmapDrive(drive.getDriveNumber());
    int type = drive.getType();
    if (!flag) {
      if (type != 2)
        return;
      type = OptionsFile.getBoolean(zkmToString(""), false) ? 1 : 0;
    }
    if ((!flag) && (type != 0))
      try {
        ApplianceSession.getDeviceSession(this.session).ejectCd(drive.getName());
      }
      catch (ExceptionRequestFailed e) {
      }
  }

  private static String zkmToString(String text)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      switch (i % 5) {
      case 0:
        chars[i] = (char)(chars[i] ^ 'Y');
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ 0x13);
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ 'M');
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ 'H');
        break;
      default:
        chars[i] = (char)(chars[i] ^ 'X');
      }

    }
    return new String(chars);
  }
}
