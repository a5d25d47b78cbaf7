package com.valtarex.vm;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class JFrameVirtualMedia$8 extends KeyAdapter {
   private final JFrameVirtualMedia media;

   JFrameVirtualMedia$8(JFrameVirtualMedia media) {
      super();
      this.media = media;
   }

   public void keyPressed(KeyEvent e) {
      if (e.getKeyChar() == '\n') {
         e.consume();
         if (this.media.reserveCheckBox.isSelected()) {
            this.media.reserveCheckBox.setSelected(false);
         } else {
            this.media.reserveCheckBox.setSelected(true);
         }

         this.media.actionPerformedReserve();
      }

   }
}
