/*
 * Renders table cells whose values are JLabel objects by restyling and returning the label itself,
 * with white text on blue for selected cells and blue text on white otherwise.
 */
package com.valtarex.vm;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class JFrameVirtualMedia$TableCellRendererDetails implements TableCellRenderer {
   private final JFrameVirtualMedia media;

   public JFrameVirtualMedia$TableCellRendererDetails(JFrameVirtualMedia media) {
      this.media = media;
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
      // The model's own label is changed in place and returned as the component, so these colour
      // and gap settings remain on the stored value between paints.
      if (JFrameVirtualMedia.H || value instanceof JLabel) {
         JLabel label = (JLabel)value;
         label.setOpaque(true);
         label.setBackground(isSelected ? Color.blue : Color.white);
         label.setForeground(isSelected ? Color.white : Color.blue);
         label.setIconTextGap(5);
         return label;
      } else {
         return null;
      }
   }
}
