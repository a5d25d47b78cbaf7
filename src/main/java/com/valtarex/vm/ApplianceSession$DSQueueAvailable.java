/*
 * Same DSData queue as its parent, but putData is widened to public. getData, toString and the
 * string helper behave as in the parent, apart from a different five-character XOR key.
 */
package com.valtarex.vm;

import java.io.IOException;

public class ApplianceSession$DSQueueAvailable extends ApplianceSession$DSQueue
{
  private final ApplianceSession session;

  protected ApplianceSession$DSQueueAvailable(ApplianceSession session, int size)
  {
    super(session, size);
    this.session = session;
  }

  protected ApplianceSession$DSQueueAvailable(ApplianceSession session, DSData[] items)
  {
    super(session, items);
    this.session = session;
  }

  protected DSData getData() throws IOException {
    return (DSData)super.get();
  }

  /**
   * Public here while the parent's version is protected. It only delegates, so storage and any
   * blocking come from the base Queue.
   */
  public void putData(DSData data) throws IOException {
    super.putData(data);
  }

  public String toString() {
    return zkmToString("");
  }

  /**
   * XORs each character with one of five key characters picked by index modulo 5. A second pass
   * with the same key reverses the first.
   */
  private static String zkmToString(String text)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      switch (i % 5) {
      case 0:
        chars[i] = (char)(chars[i] ^ '~');
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ '6');
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ ':');
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ 'S');
        break;
      default:
        chars[i] = (char)(chars[i] ^ 0x17);
      }

    }
    return new String(chars);
  }
}
