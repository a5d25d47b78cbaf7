package com.valtarex.vm;

class JFrameVirtualMedia$14 implements Runnable {
   private final JFrameVirtualMedia media;

   JFrameVirtualMedia$14(JFrameVirtualMedia media) {
      this.media = media;
   }

   public void run() {
      this.media.clientTable.setAutoCreateColumnsFromModel(false);
      JFrameVirtualMedia$TableModelClient tableModelClient = new JFrameVirtualMedia$TableModelClient(this.media);
      this.media.clientTable.setModel(tableModelClient);
   }
}
