/*
 * Receives video notifications and reacts only to size changes. It logs the new size, tells the
 * main controller, and then resizes the main window. All other callbacks are left empty.
 */
package com.valtarex.app.kvm;

import com.valtarex.kvm.base.VideoDataListener;

import javax.swing.SwingUtilities;

public class ViewerVideoDataListener implements VideoDataListener
{
    protected DefaultViewerMainController m_mainController;

    /**
     * Packing lets the main frame take up the preferred size that follows the new video size; one
     * instance is reused for every change.
     */
    protected Runnable m_videoSizeChangedRunnable = new Runnable()
        {
            public void run()
            {
                m_mainController.getMainWindow().pack();
            }
        };

    public ViewerVideoDataListener(DefaultViewerMainController mainController)
    {
        m_mainController = mainController;
    }
    
    public void videoPropertyChanged()
    {
    }
    
    public void propertyChanged(String propertyName, Object oldValue, 
            Object newValue) 
    {  
    }
    
    public void videoSizeChanged(int width, int height)
    {
        m_mainController.getLog().println("KVM client: Video size changed to: "+
                width+", "+
                height
                );
        // The controller is told about the new size before the pack is queued, so the later pack
        // can see the updated size.
        m_mainController.videoSizeChanged(width, height);
        
        // invokeLater runs the pack on the Swing event thread, after this method has returned,
        // rather than on the caller's thread.
        SwingUtilities.invokeLater(m_videoSizeChangedRunnable);
    }

    public void newFrameAction()
    {

    }

    public void videoRegionUpdated(int x, int y, int width, int height)
    {

    }

    public void frameCompleteAction()
    {

    }
 
}
