package com.valtarex.vm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JFrameVirtualMedia$17 implements ActionListener {
   private final JFrameVirtualMedia media;

   JFrameVirtualMedia$17(JFrameVirtualMedia media) {
      this.media = media;
   }

   public void actionPerformed(ActionEvent e) {
      this.media.actionPerformedAddImage(e);
   }
}
