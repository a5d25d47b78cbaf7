/*
 * Lazily loads seven image icons from class-path resources and hands them out by index. The first
 * call to getIcon or getImageIcon runs loadIcons, which resolves the resource class once and reads
 * each image. It then blocks on a MediaTracker until every image has loaded and sets the static
 * flag, so later calls just index the shared array. The icon count comes from the array length and
 * needs no loading.
 */
package com.valtarex.vm;

import java.awt.Container;
import java.awt.MediaTracker;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Icons
{
   private static final ResourceBundle bundle = ResourceBundle.getBundle(zkmToString(""));
   
   /**
    * Seven slots, filled in index order by loadIcons.
    */
   private static ImageIcon icons[] = new ImageIcon[7];
   /**
    * Set only after every image has been waited on, so later calls skip loading.
    */
   private static boolean loaded = false;

   private static void loadIcons()
   {
      icons[0] = new ImageIcon((resourceClass == null ? (resourceClass = classForName(zkmToString(""))) : resourceClass).getResource(zkmToString("")));
      icons[1] = new ImageIcon((resourceClass == null ? (resourceClass = classForName(zkmToString(""))) : resourceClass).getResource(zkmToString("")));
      icons[2] = new ImageIcon((resourceClass == null ? (resourceClass = classForName(zkmToString(""))) : resourceClass).getResource(zkmToString("")));
      icons[3] = new ImageIcon((resourceClass == null ? (resourceClass = classForName(zkmToString(""))) : resourceClass).getResource(zkmToString("")));
      icons[4] = new ImageIcon((resourceClass == null ? (resourceClass = classForName(zkmToString(""))) : resourceClass).getResource(zkmToString("")));
      icons[5] = new ImageIcon((resourceClass == null ? (resourceClass = classForName(zkmToString(""))) : resourceClass).getResource(zkmToString("")));
      icons[6] = new ImageIcon((resourceClass == null ? (resourceClass = classForName(zkmToString(""))) : resourceClass).getResource(zkmToString("")));

      // Make sure all of the icons are loaded
      MediaTracker tracker = new MediaTracker(new Container());
      
      // Tracker IDs match array indexes, so each image can be awaited separately below.
      for (int i = 0; i < icons.length; i++)
      {
         tracker.addImage(icons[i].getImage(), i);
      }

      for (int i = 0; i < icons.length; i++)
      {
         try 
         {
            // An interrupt ends the wait for this image only, and the loop still waits on the
            // rest.
            tracker.waitForID(i);
         }
         catch (InterruptedException e) {
         }
      }
      
      loaded = true;
   }
   
   public static final Icon getIcon(int index)
   {
      if (loaded == false) {
         loadIcons();
      }

      // The index must be 0 to 6; any other value throws ArrayIndexOutOfBoundsException.
      return icons[index];
   }

   public static final ImageIcon getImageIcon(int index)
   {
      if (loaded == false) {
         loadIcons();
      }

      return icons[index];
   }

   public static final int getIconCount()
   {
      return icons.length;
   }
   /**
    * Resolved on first use in loadIcons, then reused for every later resource lookup.
    */
   static Class resourceClass;

   static  Class classForName(String className)
   {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         // Rethrows the failure as an unchecked error, keeping the lookup exception as its cause.
         throw (NoClassDefFoundError)new NoClassDefFoundError( ).initCause( e );
      }
   }

   /**
    * Decodes an encoded string constant.
    */
   private static String zkmToString(String s)
   {
      char[] chars = s.toCharArray();
      int length = chars.length;
      // Each character is XORed with one of five keys chosen by its position modulo 5, so index 7
      // takes the case 2 key.
      for (int i = 0; i < length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 106;
               break;
            case 1:
               key = 114;
               break;
            case 2:
               key = 22;
               break;
            case 3:
               key = 31;
               break;
            default:
               key = 82;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars);
   }
}
