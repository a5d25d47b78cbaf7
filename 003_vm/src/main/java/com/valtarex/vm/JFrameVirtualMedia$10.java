package com.valtarex.vm;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class JFrameVirtualMedia$10 extends WindowAdapter {
   private final JFrameVirtualMedia media;

   JFrameVirtualMedia$10(JFrameVirtualMedia media) {
      super();
      this.media = media;
   }

   public void windowClosing(WindowEvent e) {
      if (JFrameVirtualMedia._access$500(this.media)) {
         this.media.h.terminate();
         this.media.setVisible(false);
         this.media.dispose();
      }

   }
}
