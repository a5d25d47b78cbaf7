package com.valtarex.vm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JFrameVirtualMedia$21 implements ActionListener {
   private final JFrameVirtualMedia media;

   JFrameVirtualMedia$21(JFrameVirtualMedia media) {
      this.media = media;
   }

   public void actionPerformed(ActionEvent e) {
      this.media.actionPerformedUsbReset();
   }
}
