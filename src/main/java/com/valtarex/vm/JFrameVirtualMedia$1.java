package com.valtarex.vm;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class JFrameVirtualMedia$1 extends KeyAdapter {
   private final JFrameVirtualMedia media;

   JFrameVirtualMedia$1(JFrameVirtualMedia media) {
      super();
      this.media = media;
   }

   public void keyPressed(KeyEvent e) {
      this.media.this_DetailskeyPressed(e);
   }
}
