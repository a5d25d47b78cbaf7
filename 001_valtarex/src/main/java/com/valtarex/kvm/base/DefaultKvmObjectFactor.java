package com.valtarex.kvm.base;

/**
* The DefaultKvmObjectFactor is a simple factory class that supports the
* construction of KVM objects such as the KeyboardSupport implementation.
*/

public class DefaultKvmObjectFactor
{
   /**
    * Returns a new Swing based keyboard support object.
    * @param panel The video panel; not used.
    * @return The KeyboardSupport interface for this platform.
    */
   public KeyboardSupport getKeyboardSupport(Object panel)
   {
      // The panel argument is ignored, and each call returns a new instance.
      return (KeyboardSupport)(new SwingKeyboardSupport());
   }
}
