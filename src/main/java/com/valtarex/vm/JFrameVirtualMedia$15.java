package com.valtarex.vm;

class JFrameVirtualMedia$15 implements Runnable {
   private final JFrameVirtualMedia media;
   private final boolean visible;

   JFrameVirtualMedia$15(JFrameVirtualMedia media, boolean visible) {
      this.media = media;
      this.visible = visible;
   }

   public void run() {
      this.media.lockLabel.setVisible(this.visible);
      this.media.pack();
   }
}
