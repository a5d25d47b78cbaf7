package com.valtarex.vm;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class JFrameVirtualMedia$6 extends KeyAdapter {
   private final JFrameVirtualMedia media;

   JFrameVirtualMedia$6(JFrameVirtualMedia media) {
      super();
      this.media = media;
   }

   public void keyPressed(KeyEvent e) {
      if (e.getKeyChar() == '\n') {
         e.consume();
         this.media.actionPerformedDetails();
      }

   }
}
