package com.valtarex.app.kvm.actions;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

    // This class is used to hold an image while on the clipboard.

    class  TransferableVideo implements Transferable
    {
        /**
         * Holds the reference that was passed in, without copying it, so later drawing on that
         * image changes what the clipboard hands out.
         */
        private Image m_image;

        public TransferableVideo(Image image )
        {
            m_image = image;
            
        }

        // Returns the supported flavors of our implementation

        public DataFlavor[] getTransferDataFlavors( )
        {
            System.out.println( " getTransferDataFlavors" );
           return new DataFlavor[] { DataFlavor.imageFlavor };
        }

        /**
         * Any flavor other than imageFlavor yields null here instead of an exception.
         */
        public Object getTransferData( DataFlavor flavor )
        {
            System.out.println( " getTransferData" );
            // Return the requested flavor if it's
            // supported.  Else, return null.        
        
           if ( flavor.equals( DataFlavor.imageFlavor ) )
                  return m_image;
           else
                  return null;
        }
        /**
         * Agrees with getTransferDataFlavors: imageFlavor is the only flavor reported as
         * supported.
         */
        public boolean isDataFlavorSupported( DataFlavor flavor )
        {
            System.out.println( " isDataFlavorSupported" );
            if ( flavor.equals( DataFlavor.imageFlavor ) )
                  return true;
            else
                  return false;
        }
    }// end of class TransferableVideo
