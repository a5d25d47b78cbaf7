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
      if (this.media.didUserConfirmOnClose()) {
         this.media.session.terminate();
         this.media.setVisible(false);
         this.media.dispose();
      }

   }
}
