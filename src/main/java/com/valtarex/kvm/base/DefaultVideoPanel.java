package com.valtarex.kvm.base;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The DefaultVideoPanel shows the pixels of the session's video model. The model's int pixel array is
 * the buffer of a MemoryImageSource, so an updated region only has to be sent on to the image and
 * repainted.
 */
public class DefaultVideoPanel extends JPanel implements VideoPanel, VideoDataListener {

   /** Number of region updates received. */
   public int m_updateCount = 0;

   /** Number of region updates painted by a runnable on the event thread. */
   public int m_updateRunnableCount = 0;

   /** Number of calls to paint. */
   public int m_paintCount = 0;

   /** Number of frames completed by the model. */
   public int m_frameCount = 0;

   /** The image drawn, made from m_misImage; null until a model is set. */
   Image m_iImage;

   /** The image source over the model's pixel array. */
   MemoryImageSource m_misImage;

   /** The model shown. */
   VideoModel m_videoModel;

   /** When true an update is painted before the decoder goes on. */
   protected boolean m_syncPainting = false;

   /** When true the region changed is painted at every completed frame. */
   protected boolean m_paintEachFrame = false;

   /**
    * Constructs the panel.
    * @param name The name of the panel component.
    */
   public DefaultVideoPanel( String name ) {
      setName( name );
      setFocusable( true );
   }

   /**
    * Shows the video model of the session.
    * @param session The KVM session.
    */
   public void set( KvmSession session ) {
      if ( m_videoModel != null )
         m_videoModel.removeListener( this );

      m_videoModel = session.getVideoModel();
      m_videoModel.addListener( this );
      videoSizeChanged( m_videoModel.getPixelArrayWidth(), m_videoModel.getPixelArrayHeight() );
   }

   public Component getComponent() {
      return this;
   }

   /**
    * Stops listening to the model.
    */
   public void shutdown() {
      if ( m_videoModel != null )
         m_videoModel.removeListener( this );
   }

   public void setSyncPaiting( Boolean isSync ) {
      m_syncPainting = isSync.booleanValue();
   }

   public void setPaintEachFrame( boolean paintEachFrame ) {
      m_paintEachFrame = paintEachFrame;
   }

   /**
    * Makes a new image over the model's pixel array for the new size.
    */
   public void videoSizeChanged( int width, int height ) {
      MemoryImageSource mis = new MemoryImageSource( width, height, m_videoModel.getColorModel(),
            (int[]) m_videoModel.getPixelData(), 0, width );
      mis.setAnimated( true );
      mis.setFullBufferUpdates( false );
      m_misImage = mis;
      m_iImage = createImage( mis );

      SwingUtilities.invokeLater( new Runnable() {
         public void run() {
            setPreferredSize( new Dimension( m_videoModel.getPixelArrayWidth(), m_videoModel.getPixelArrayHeight() ) );
            revalidate();
            repaint();
         }
      } );
   }

   /**
    * The model passes the corners of the region, (minX, minY) and (maxX, maxY). They are clamped
    * to the image, since the model widens the region past its edges.
    */
   public void videoRegionUpdated( int minX, int minY, int maxX, int maxY ) {
      if ( m_misImage == null )
         return;

      final int x = Math.max( minX, 0 );
      final int y = Math.max( minY, 0 );
      final int w = Math.min( maxX, m_videoModel.getPixelArrayWidth() ) - x;
      final int h = Math.min( maxY, m_videoModel.getPixelArrayHeight() ) - y;
      if ( w <= 0 || h <= 0 )
         return;

      m_updateCount++;
      paintBackBuffer( x, y, w, h );

      if ( !m_syncPainting ) {
         repaint( x, y, w, h );
         return;
      }

      Runnable paint = new Runnable() {
         public void run() {
            m_updateRunnableCount++;
            paintImmediately( x, y, w, h );
         }
      };
      if ( SwingUtilities.isEventDispatchThread() ) {
         paint.run();
      }
      else {
         try {
            SwingUtilities.invokeAndWait( paint );
         }
         catch ( Exception e ) {
            // the region is painted with the next repaint
         }
      }
   }

   /**
    * Sends the pixels of the region to the image.
    */
   void paintBackBuffer( int p_x, int p_y, int p_w, int p_h ) {
      m_misImage.newPixels( p_x, p_y, p_w, p_h );
   }

   public void paintComponent( Graphics g ) {
      m_paintCount++;
      super.paintComponent( g );
      Image image = m_iImage;
      if ( image != null )
         g.drawImage( image, 0, 0, this );
   }

   public void frameCompleteAction() {
      m_frameCount++;
      if ( m_paintEachFrame )
         m_videoModel.fireVideoRegionUpdated();
   }

   public void newFrameAction() {
   }

   public void videoPropertyChanged() {
   }

   public void propertyChanged( String propertyName, Object oldValue, Object newValue ) {
   }
}
