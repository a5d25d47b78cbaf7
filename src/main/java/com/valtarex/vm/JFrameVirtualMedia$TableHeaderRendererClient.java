/*
 * Draws the client table's column headers with one reused JLabel. For columns 0 to 2 it sets the
 * text from the resource bundle and a raised bevel border.
 */
package com.valtarex.vm;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class JFrameVirtualMedia$TableHeaderRendererClient extends JLabel implements TableCellRenderer {
   private final JFrameVirtualMedia media;

   public JFrameVirtualMedia$TableHeaderRendererClient(JFrameVirtualMedia media) {
      this.media = media;
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      boolean flag = JFrameVirtualMedia.H;
      if (!flag) {
         // Columns 0 and 1 are centered and return at once. Column 2 never sets alignment, so it
         // keeps the centered alignment the shared label took from an earlier header.
         if (column == 0) {
            this.setText(JFrameVirtualMedia.resources.getString(decodeText("")));
            this.setHorizontalAlignment(SwingConstants.CENTER);
            this.setBorder(BorderFactory.createRaisedBevelBorder());
            if (!flag) {
               return this;
            }
         }

         if (!flag && column == 1) {
            this.setText(JFrameVirtualMedia.resources.getString(decodeText("")));
            this.setHorizontalAlignment(SwingConstants.CENTER);
            this.setBorder(BorderFactory.createRaisedBevelBorder());
            if (!flag) {
               return this;
            }
         }
      }

      if (column == 2) {
         this.setText(JFrameVirtualMedia.resources.getString(decodeText("")));
         // A new border object is created on every header paint rather than shared.
         this.setBorder(BorderFactory.createRaisedBevelBorder());
      }

      // Any column past 2 gets the label unchanged, still showing the text and border of whichever
      // header was drawn last.
      return this;
   }

   private static String decodeText(String s) {
      char[] ach = s.toCharArray();
      int i = 0;

      for(int l = ach.length; i < l; ++i) {
         char c0 = ach[i];
         char c1;
         switch(i % 5) {
         case 0:
            c1 = 'B';
            break;
         case 1:
            c1 = 'm';
            break;
         case 2:
            c1 = 'a';
            break;
         case 3:
            c1 = 21;
            break;
         default:
            c1 = '2';
         }

         ach[i] = (char)(c0 ^ c1);
      }

      return new String(ach);
   }
}
