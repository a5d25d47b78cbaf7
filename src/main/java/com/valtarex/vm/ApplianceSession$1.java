package com.valtarex.vm;

class ApplianceSession$1
  implements Runnable
{
  private final ApplianceSession session;

  private final boolean locked;

  ApplianceSession$1(ApplianceSession session, boolean locked)
  {
    this.session = session; this.locked = locked;
  }

  public void run()
  {
    boolean flag = JFrameVirtualMedia.flag;
    int retries = OptionsFile.getInteger(zkmToString(""), 10) * 10;
    // wait until the session frame exists
    while ((retries-- > 0) && (!flag) && (ApplianceSession.getFrame(this.session) == null)) {
      try {
        Thread.sleep(100L);
      }
      catch (InterruptedException e) {
      }
    }

    if ((flag) || (ApplianceSession.getFrame(this.session) != null)) {
      ((abstractJPanelVM)ApplianceSession.getFrame(this.session)).setLockState(this.locked);
    }
  }

  private static String zkmToString(String text)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      switch (i % 5) {
      case 0:
        chars[i] = (char)(chars[i] ^ ':');
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ '7');
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ ',');
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ '"');
        break;
      default:
        chars[i] = (char)(chars[i] ^ 'J');
      }

    }
    return new String(chars);
  }
}
