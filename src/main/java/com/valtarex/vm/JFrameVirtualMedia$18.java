package com.valtarex.vm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JFrameVirtualMedia$18 implements ActionListener {
   private final JFrameVirtualMedia media;

   JFrameVirtualMedia$18(JFrameVirtualMedia media) {
      this.media = media;
   }

   public void actionPerformed(ActionEvent e) {
      this.media.Help_ActionListener(e);
   }
}
