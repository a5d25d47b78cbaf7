/*
 * Gathers connection and session settings as package-visible fields with defaults, which code in
 * the same package reads and sets directly.
 */
package com.valtarex.vm;

public class SessionParameters {
   String hostName = "";
   String userName = "";
   String password = "";
   String domain = "";
   DSPath[] dsPaths;
   String language = "";
   String encoding = "";
   String[] locales;
   /**
    * arguments starts as a one-element array holding the result of decodeString.
    */
   String[] arguments = { decodeString("") };

   boolean secure = false;
   boolean enabled = true;
   boolean readOnly = false;
   boolean verbose = false;
   boolean autoReconnect = true;

   /**
    * Both timeout and retries start at zero, and nothing here sets or checks them.
    */
   int timeout = 0;
   int retries = 0;
   String path = "";
   String label = "";
   String tag = "";

   private static String decodeString(String input) {
      char[] chars = input.toCharArray();

      // Position modulo 5 picks the XOR value for each character; an empty input returns an empty
      // string.
      for (int i = 0; i < chars.length; i++) {
         int key = 0;
         switch (i % 5) {
            case 0:
               key = 32;
               break;
            case 1:
               key = 111;
               break;
            case 2:
               key = 27;
               break;
            case 3:
               key = 34;
               break;
            default:
               key = 21;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars);
   }
}
