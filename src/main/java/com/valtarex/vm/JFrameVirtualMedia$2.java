package com.valtarex.vm;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class JFrameVirtualMedia$2 extends KeyAdapter {
   private final JFrameVirtualMedia media;

   JFrameVirtualMedia$2(JFrameVirtualMedia media) {
      super();
      this.media = media;
   }

   public void keyPressed(KeyEvent e) {
      this.media.this_ClientkeyPressed(e);
   }
}
