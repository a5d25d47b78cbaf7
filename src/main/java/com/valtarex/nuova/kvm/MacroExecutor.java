/*
 * Replays a keyboard macro on the KVM session's virtual keyboard. Each recorded stroke is sent in
 * order as a raw key press or release of its key code. A 60 ms pause comes before every stroke, so
 * an n-stroke macro blocks the calling thread for at least 60·n ms. An IOException stops the
 * replay at the failing stroke and is logged; strokes already sent are not undone.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.macros.KeyboardMacro;
import com.valtarex.app.kvm.macros.MacroKeyStroke;
import com.valtarex.kvm.base.VirtualKeyboard;

import java.io.IOException;
import java.util.Iterator;

public class MacroExecutor
{
    protected DefaultViewerMainController m_viewerMainController;
    
    public MacroExecutor(DefaultViewerMainController viewerMainController)
    {
        m_viewerMainController = viewerMainController;
    }

    public void executeMacro(KeyboardMacro macro)
    {
       try
       {
            Iterator macroStrokes = macro.getKeystrokes().iterator();
            VirtualKeyboard virtualKeyboard = m_viewerMainController.getKVMSession().getVirtualKeyboard();
           		
            while ( macroStrokes.hasNext())
            {
            	try
            	{
            		// An interrupt only cuts this pause short; the replay goes on.
            		Thread.sleep(60);
            	}
            	catch(InterruptedException ie)
            	{
            	}
                MacroKeyStroke macroKeyStroke = (MacroKeyStroke) macroStrokes.next(); 
         
                // Press and release are separate strokes, so a macro must hold both to release a
                // key it pressed.
                if ( macroKeyStroke.isKeyPress() )
                {
                	virtualKeyboard.sendRawKeyPressed(macroKeyStroke.getKeyCode());
                }
                else 
                {
                	virtualKeyboard.sendRawKeyReleased(macroKeyStroke.getKeyCode());
                }
            }

        }
        catch ( IOException ioe )
        {
           m_viewerMainController.getLog().println(" Error while sending macro: " + ioe.getMessage());
        }
    }
}
