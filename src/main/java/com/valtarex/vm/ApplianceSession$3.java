package com.valtarex.vm;

import javax.swing.JOptionPane;

class ApplianceSession$3
  implements Runnable
{
  private final ApplianceSession session;

  ApplianceSession$3(ApplianceSession session)
  {
    this.session = session;
  }

  public void run()
  {
    JOptionPane.showMessageDialog(ApplianceSession.getFrame(this.session), ApplianceSession.strings.getString(zkmToString("")), ApplianceSession.strings.getString(zkmToString("")), 2);
  }

  private static String zkmToString(String text)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      switch (i % 5) {
      case 0:
        chars[i] = (char)(chars[i] ^ 0x1C);
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ 0x1C);
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ 0x4);
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ 'i');
        break;
      default:
        chars[i] = (char)(chars[i] ^ 'M');
      }

    }
    return new String(chars);
  }
}
