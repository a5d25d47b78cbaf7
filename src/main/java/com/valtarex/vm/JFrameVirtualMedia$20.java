package com.valtarex.vm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JFrameVirtualMedia$20 implements ActionListener {
   private final JFrameVirtualMedia media;

   JFrameVirtualMedia$20(JFrameVirtualMedia media) {
      this.media = media;
   }

   public void actionPerformed(ActionEvent e) {
      this.media.actionPerformedReserve();
   }
}
