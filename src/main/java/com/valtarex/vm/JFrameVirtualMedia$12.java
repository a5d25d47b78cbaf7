package com.valtarex.vm;

class JFrameVirtualMedia$12 implements Runnable {
   private final JFrameVirtualMedia media;

   JFrameVirtualMedia$12(JFrameVirtualMedia media) {
      this.media = media;
   }

   public void run() {
      this.media.clientTable.setAutoCreateColumnsFromModel(false);
      JFrameVirtualMedia$TableModelClient tableModelClient = new JFrameVirtualMedia$TableModelClient(this.media);
      this.media.clientTable.setModel(tableModelClient);
   }
}
