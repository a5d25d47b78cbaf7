/*
 * Limits the window's file chooser to folders and to image files whose names end with one of two
 * suffixes read from the resource bundle. The chooser shows the text from getDescription as this
 * filter's label.
 */
package com.valtarex.vm;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class JFrameVirtualMedia$FileFilterISO extends FileFilter {
   private final JFrameVirtualMedia media;

   public JFrameVirtualMedia$FileFilterISO(JFrameVirtualMedia media) {
      super();
      this.media = media;
   }

   public boolean accept(File f) {
      boolean flag = JFrameVirtualMedia.H;
      if (!flag) {
         // Hidden entries are rejected before the folder test, so hidden folders are not offered
         // for browsing either.
         if (f.isHidden()) {
            return false;
         }

         if (!flag && f.isDirectory()) {
            return true;
         }
      }

      String name = f.getName();
      // The name is lower-cased first, so the suffixes in the bundle must be lower case to match
      // any spelling of the extension.
      name = name.toLowerCase();
      if (!flag) {
         if (name.endsWith(JFrameVirtualMedia.resources.getString(decodeText(""))) || flag) {
            return true;
         }

         if (name.endsWith(JFrameVirtualMedia.resources.getString(decodeText(""))) || flag) {
            return true;
         }
      }

      return false;
   }

   public String getDescription() {
      return JFrameVirtualMedia.resources.getString(decodeText(""));
   }

   private static String decodeText(String s) {
      char[] ach = s.toCharArray();
      int i = 0;

      for(int l = ach.length; i < l; ++i) {
         char c0 = ach[i];
         char c1;
         switch(i % 5) {
         case 0:
            c1 = 'j';
            break;
         case 1:
            c1 = 'c';
            break;
         case 2:
            c1 = '\u0010';
            break;
         case 3:
            c1 = '<';
            break;
         default:
            c1 = '3';
         }

         ach[i] = (char)(c0 ^ c1);
      }

      return new String(ach);
   }
}
