/*
 * Paints cells of the client drive table: label cells are styled in place and returned, Boolean
 * cells get a new check box, and with the flag clear any other value gets null.
 */
package com.valtarex.vm;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class JFrameVirtualMedia$TableCellRendererClient implements TableCellRenderer {
   private final JFrameVirtualMedia media;

   public JFrameVirtualMedia$TableCellRendererClient(JFrameVirtualMedia media) {
      this.media = media;
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
      boolean flag = JFrameVirtualMedia.H;
      if (!flag) {
         if (value instanceof JLabel) {
            JLabel label = (JLabel)value;
            // The label must be opaque for its background to show. It is the same JLabel object
            // stored in the model, so this styling stays on it between paints.
            label.setOpaque(true);
            label.setBackground(isSelected ? Color.blue : Color.white);
            label.setForeground(isSelected ? Color.white : Color.blue);
            label.setIconTextGap(5);
            return label;
         }

         if (!flag && !(value instanceof Boolean)) {
            return null;
         }
      }

      return new JFrameVirtualMedia$CheckBoxSpecial(this.media, row, col, (Boolean)value, isSelected);
   }
}
