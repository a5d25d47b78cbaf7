package com.valtarex.vm;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

class JFrameVirtualMedia$3 extends KeyAdapter {
   private final JFrameVirtualMedia media;

   JFrameVirtualMedia$3(JFrameVirtualMedia media) {
      super();
      this.media = media;
   }

   public void keyPressed(KeyEvent e) {
      if (e.getKeyChar() == '\n') {
         e.consume();
         this.media.dispatchEvent(new WindowEvent(this.media, 201));
      }

   }
}
