package com.valtarex.vm;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class JFrameVirtualMedia$9 implements FocusListener {
   private final JFrameVirtualMedia media;

   JFrameVirtualMedia$9(JFrameVirtualMedia media) {
      this.media = media;
   }

   public void focusGained(FocusEvent e) {
      this.media.toFront();
      this.media.show();
   }

   public void focusLost(FocusEvent e) {
   }
}
