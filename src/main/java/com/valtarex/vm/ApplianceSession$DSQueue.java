/*
 * Wraps the session's generic bounded Queue so callers store and fetch DSData items, keeping a
 * reference to the owning session. One constructor sizes an empty queue and the other starts from
 * a given array. getData casts whatever the base get returns, so only DSData may be put in.
 */
package com.valtarex.vm;

import java.io.IOException;

public class ApplianceSession$DSQueue extends Queue
{
  private final ApplianceSession session;

  protected ApplianceSession$DSQueue(ApplianceSession session, int size)
  {
    super(size);
    this.session = session;
  }

  protected ApplianceSession$DSQueue(ApplianceSession session, DSData[] items)
  {
    super(items);
    this.session = session;
  }

  protected DSData getData() throws IOException {
    return (DSData)super.get();
  }

  protected void putData(DSData data) throws IOException {
    super.put(data);
  }

  public String toString() {
    return zkmToString("");
  }

  /**
   * Each character is XORed with one of five fixed key characters, chosen by its index modulo 5.
   * Applying it twice with the same key restores the input.
   */
  private static String zkmToString(String text)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      switch (i % 5) {
      case 0:
        chars[i] = (char)(chars[i] ^ 'C');
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ 'P');
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ '`');
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ 'Y');
        break;
      default:
        chars[i] = (char)(chars[i] ^ 'F');
      }

    }
    return new String(chars);
  }
}
