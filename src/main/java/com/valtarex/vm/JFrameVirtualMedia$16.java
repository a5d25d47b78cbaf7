package com.valtarex.vm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

class JFrameVirtualMedia$16 implements ActionListener {
   private final JFrameVirtualMedia media;

   JFrameVirtualMedia$16(JFrameVirtualMedia media) {
      this.media = media;
   }

   public void actionPerformed(ActionEvent e) {
      this.media.dispatchEvent(new WindowEvent(this.media, 201));
   }
}
