package com.valtarex.kvm.base;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.image.VolatileImage;

/**
 * The AcceleratedVideoPanel is a video panel that renders canvas updates through a
 * VolatileImage back buffer.
 */
public class AcceleratedVideoPanel extends DefaultVideoPanel {
   
   /**
    * Stays null until a GraphicsConfiguration exists, which Swing provides only once the panel is
    * in a displayed hierarchy.
    */
   VolatileImage m_volatileImage;
   
   /**
    * Constructs the panel and creates its back buffer.
    * @param p_name The name of the panel component.
    */
   public AcceleratedVideoPanel( String p_name ) {
      super( p_name );
      createBackBuffer();
   }

   /**
    * Copies the given rectangle of m_iImage into the back buffer at the same coordinates. Returns
    * IMAGE_OK, or IMAGE_INCOMPATIBLE when no buffer can be made or it is still incompatible after
    * one rebuild.
    */
   private int updateVolatileImage( int p_x, int p_y, int p_w, int p_h){
      GraphicsConfiguration gc = this.getGraphicsConfiguration();  
      if(m_volatileImage == null)
         createBackBuffer();
      if((m_volatileImage == null) || (gc == null))
         return VolatileImage.IMAGE_INCOMPATIBLE;
      int returnCode;
      if((returnCode = m_volatileImage.validate(gc)) == VolatileImage.IMAGE_INCOMPATIBLE)
      {
          createBackBuffer();
          returnCode = m_volatileImage.validate(gc);
          if(returnCode == VolatileImage.IMAGE_INCOMPATIBLE)
             return returnCode;
      }
      // A restored buffer has lost its contents, so all of the image is copied again.
      if(returnCode == VolatileImage.IMAGE_RESTORED)
         return updateVolatileImage(0 , 0 , m_videoModel.getPixelArrayWidth(), m_videoModel.getPixelArrayHeight());
      
      Graphics2D g = (Graphics2D)m_volatileImage.getGraphics();
      g.drawImage( m_iImage, 
                     p_x, p_y, p_x + p_w, p_y + p_h, 
                     p_x, p_y, p_x + p_w, p_y + p_h, this );
      g.dispose();
      return VolatileImage.IMAGE_OK;
   }
   
   /**
    * Overides the paint method to repaint the clipped area of the display from the
    * back buffer.
    * @param g The graphics context to paint with.
    */
   @Override
   public void paintComponent( Graphics g ) {
      Rectangle r = g.getClipBounds();


      // Before any image exists, the clip area is painted white and the caller's color is
      // restored.
      if ( m_iImage == null ) {
         Color defaultColor = g.getColor();
         g.setColor( Color.white );
         g.fillRect( r.x, r.y, r.width, r.height );
         g.setColor( defaultColor );
      }
      else {
         if(m_volatileImage == null)
            updateVolatileImage(0 , 0 , m_videoModel.getPixelArrayWidth(), m_videoModel.getPixelArrayHeight() );
            
         // A VolatileImage can lose its contents at any time, so the copy to screen repeats until
         // a draw survives.
         do
         {
            // validate the VolatileImage against the graphics configuration
            GraphicsConfiguration gc = this.getGraphicsConfiguration();
            int returnCode = m_volatileImage.validate(gc);

            // Things changed so create a new VolatileImage
            // and recreate the drawing from scratch.
            if ( returnCode == VolatileImage.IMAGE_INCOMPATIBLE) 
            {
               m_volatileImage = null;
               int code = updateVolatileImage(0 , 0 , m_videoModel.getPixelArrayWidth(), m_videoModel.getPixelArrayHeight());
               if(code == VolatileImage.IMAGE_INCOMPATIBLE)
                  return;
            }
            // Restored, but its contents were lost: refill it from the image.
            else if ( returnCode == VolatileImage.IMAGE_RESTORED )
               updateVolatileImage(0 , 0 , m_videoModel.getPixelArrayWidth(), m_videoModel.getPixelArrayHeight());

            g.drawImage( m_volatileImage, r.x, r.y, r.x+r.width, r.y+r.height, r.x, r.y, r.x+r.width, r.y+r.height, this);

         } while ( m_volatileImage.contentsLost() );
      }
   }

   /**
    * Called when a backbuffer update needs to occur.
    * The pixels are queued up to the MemoryImageSource, then the
    * volatile image is updated.
    * @param p_x
    * @param p_y
    * @param p_w
    * @param p_h
    */
   @Override
   void paintBackBuffer( int p_x, int p_y, int p_w, int p_h ) {
      // The pixels must reach the MemoryImageSource first, or the back buffer would copy stale
      // data from m_iImage.
      m_misImage.newPixels( p_x, p_y, p_w, p_h );
      updateVolatileImage(p_x , p_y , p_w , p_h );
   }
      

   void createBackBuffer(){
      GraphicsConfiguration gc = this.getGraphicsConfiguration();   
      // Sized from the model's pixel array at the time of the call.
      if(gc != null)
         this.m_volatileImage = gc.createCompatibleVolatileImage(m_videoModel.getPixelArrayWidth(), m_videoModel.getPixelArrayHeight());
   }        
  
}
