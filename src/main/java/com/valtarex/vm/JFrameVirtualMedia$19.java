package com.valtarex.vm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JFrameVirtualMedia$19 implements ActionListener {
   private final JFrameVirtualMedia media;

   JFrameVirtualMedia$19(JFrameVirtualMedia media) {
      this.media = media;
   }

   public void actionPerformed(ActionEvent e) {
      this.media.actionPerformedDetails();
   }
}
