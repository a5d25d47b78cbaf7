package com.valtarex.vm;

class VirtualMedia$LoginStatus {
   byte code;
   String text;
   boolean loggedIn;
   private final VirtualMedia media;

   private VirtualMedia$LoginStatus(VirtualMedia vm) {
      media = vm;
   }

   // Synthetic accessor constructor used by the enclosing class
   VirtualMedia$LoginStatus(VirtualMedia vm, VirtualMedia$1 marker) {
      this(vm);
   }
}
