package com.valtarex.vm;

class ApplianceSession$2
  implements Runnable
{
  private final ApplianceSession session;
  private final boolean enabled;

  ApplianceSession$2(ApplianceSession session, boolean enabled)
  {
    this.session = session; this.enabled = enabled;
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

    if ((flag) || (ApplianceSession.getFrame(this.session) != null))
      ((abstractJPanelVM)ApplianceSession.getFrame(this.session)).setReserveEnabled(this.enabled);
  }

  private static String zkmToString(String text)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      switch (i % 5) {
      case 0:
        chars[i] = (char)(chars[i] ^ '"');
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ '\030');
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ 0x3);
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ 'L');
        break;
      default:
        chars[i] = (char)(chars[i] ^ 'q');
      }

    }
    return new String(chars);
  }
}
