/*
 * Counts seconds for a JDialogProgress on its own thread. Once per second it posts the count and a
 * resource text to the dialog's status label, and it flags a login timeout when the dialog's limit
 * is reached. It reads and writes the dialog's package-private fields directly.
 */
package com.valtarex.vm;

import javax.swing.SwingUtilities;

class ProgressTicker implements Runnable
{
    int seconds;
    final private JDialogProgress dialog;

    ProgressTicker(JDialogProgress d)
    {
        dialog = d;
        seconds = 0;
    }

    public void run()
    {
        while(!dialog.closeRequested)
        {
            final StringBuffer sb = new StringBuffer();
            sb.append(seconds++);
            sb.append(" ");
            sb.append(JDialogProgress.resources.getString(ProgressTicker.decode("")));
            final String s = sb.toString();
            // Swing components are updated on the event dispatch thread, so the text is queued
            // there; s is final so the inner runnable can capture it.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    dialog.statusLabel.setText(s);
                }
            });

            // seconds was already incremented. With a limit of 3, the label shows 0, 1 and 2, the
            // third pass raises seconds to 3 and flags the timeout, and the loop exits after the
            // next sleep.
            if(dialog.timeoutSeconds != 0
               && seconds >= dialog.timeoutSeconds)
            {
                dialog.loginTimedOut = true;
                dialog.setCloseFlag();
            }
            try
            {
                Thread.sleep(1000);
            }
            catch(InterruptedException e)
            {
                // keep ticking until the close flag is set
            }
        }
    }

    private static String decode(final String encoded) {
        char[] buf = encoded.toCharArray();
        for (int i = 0, l = buf.length; i < l; i++) {
            char c = buf[i];
            char ke;
            switch (i % 5) {
                case 0: ke = (char)93; break;
                case 1: ke = (char)96; break;
                case 2: ke = (char)25; break;
                case 3: ke = (char)110; break;
                default:
                    ke = (char)7; break;
            }
            buf[i] = (char)(c ^ ke);
        }
        return new String(buf);
    }
}
