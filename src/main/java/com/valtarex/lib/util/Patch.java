/*
 * Packs a dialog while it is temporarily resizable, then puts back its original resizable flag;
 * any exception is only logged.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import javax.swing.JDialog;

public class Patch
{
	  public void fixNonResizableDlg(JDialog javaDialog)
	    {
	        try
	        {
	            boolean bResizable = javaDialog.isResizable();
	            javaDialog.setResizable(true);
	            javaDialog.pack();
	            // Restores the value read before the pack.
	            javaDialog.setResizable(bResizable);
}
	        catch(Exception ex)
	        {
	            Trace.logInfo("Patch:fixNonResizableDlg","Unable to fix non-resizable dialog");
	        }
	    }

}
