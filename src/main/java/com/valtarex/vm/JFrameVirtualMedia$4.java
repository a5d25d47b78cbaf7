package com.valtarex.vm;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class JFrameVirtualMedia$4 extends KeyAdapter {
   private final JFrameVirtualMedia media;

   JFrameVirtualMedia$4(JFrameVirtualMedia media) {
      super();
      this.media = media;
   }

   public void keyPressed(KeyEvent e) {
      if (e.getKeyChar() == '\n') {
         e.consume();
         this.media.actionPerformedAddImage(null);
      }

   }
}
