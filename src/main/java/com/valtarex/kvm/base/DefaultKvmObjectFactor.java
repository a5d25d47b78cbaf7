package com.valtarex.kvm.base;

/**
* The DefaultKvmObjectFactor is a simple factory class that supports the
* construction of KVM objects such as the KeyboardSupport implementation.
*/

public class DefaultKvmObjectFactor implements KvmObjectFactory
{
   /**
    * Returns a new Swing based keyboard support object.
    * @param panel The video panel; not used.
    * @return The KeyboardSupport interface for this platform.
    */
   public KeyboardSupport getKeyboardSupport(Object panel)
   {
      // The panel argument is ignored, and each call returns a new instance.
      return new SwingKeyboardSupport();
   }

   /**
    * Returns a new Swing based mouse support object, which has no viewer controller.
    * @param context The session; not used.
    * @return The mouse support for this platform.
    */
   public SwingMouseSupport getMouseSupport(Object context)
   {
      return new SwingMouseSupport(null);
   }
}
