/*
 * Shows a fixed-size progress dialog with a message, a detail and status line, and a cancel
 * button, and starts a ProgressTicker thread that writes elapsed seconds into the status label.
 * The dialog only records state. The cancel button and the window close set cancelHit, and the
 * ticker sets loginTimedOut and closeRequested once the lifetime runs out. The owning code polls
 * wasCancelHit and isLoginTimeOut and calls terminate. The ticker keeps looping until the close
 * flag is set.
 */
package com.valtarex.vm;

import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Implement progress JDialog box.
 */
public class JDialogProgress extends JDialogCentered {

    /**
     * Every label text is looked up through this shared manager, which ProgressTicker also reads.
     */
    final static ResourceManager resources = ResourceManager.getManager(JDialogProgress.decode(""));
    JPanel          rootPanel    = new JPanel();
    JLabel          messageLabel = new JLabel();
    JLabel          detailLabel  = new JLabel();
    JLabel          statusLabel  = new JLabel();
    JButton         cancelButton = new JButton();
    boolean         cancelHit    = false;
    /**
     * Read by ProgressTicker's loop; once it is true, the ticker stops after its current sleep.
     */
    boolean         closeRequested = false;
    JPanel          innerPanel   = new JPanel();
    JPanel          mainPanel    = new JPanel();
    GridBagLayout   layout       = new GridBagLayout();
    Component       spacer;
    /**
     * A value of 0 disables the timeout check in ProgressTicker.
     */
    int             timeoutSeconds = 0;
    boolean         loginTimedOut  = false;

    // sessionLifetime: seconds until the login is flagged as timed out, 0 for no limit
    public JDialogProgress
    (
        Frame   parent,
        String  title,
        boolean modal,
        int     sessionLifetime
    )
    {
        super (parent,title,modal);

        timeoutSeconds = sessionLifetime;

        // Closing the window neither hides nor disposes it; the listener below only flags
        // cancelHit, so the caller decides what happens.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        // Add window listener
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelHit = true;
            }
        } );

        try {
            jbInit ();
            messageLabel.setText(resources.getString(JDialogProgress.decode("")));
            pack ();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // The ticker starts even if building the layout failed above, because that exception is
        // only printed.
        new Thread(new ProgressTicker(this)).start();
    }

    public JDialogProgress () {
        this (null,"",false,0);
    }

    private void jbInit () throws Exception {
        spacer = Box.createHorizontalStrut (8);
        statusLabel.setText(JDialogProgress.decode("") + resources.getString(JDialogProgress.decode("")));

        mainPanel.setLayout(layout);

        cancelButton.setText (resources.getString(JDialogProgress.decode("")));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                cancelHit = true;
            }
        } );

        setResizable(false);

        // The message spans both columns of row 0, while detail (right-aligned, column 0) and
        // status (left-aligned, column 1) meet in the middle of row 1 and read as one line.
        mainPanel.add (messageLabel,  new GridBagConstraints (0, 0, 2, 1, 0.5, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(12,12,0,11), 0, 0));
        mainPanel.add (detailLabel,  new GridBagConstraints (0, 1, 1, 1, 0.5, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(12,12,0,11), 0, 0));
        mainPanel.add (statusLabel,    new GridBagConstraints(1, 1, 1, 1, 0.5, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12,0,0,11), 0, 0));
        mainPanel.add (cancelButton,  new GridBagConstraints (0, 3, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12,12,11,11), 0, 0));
        // The spacer's internal padding of 250 by 25 pixels in row 2 sets the dialog's minimum
        // width and the gap above the cancel button in row 3.
        mainPanel.add (spacer,    new GridBagConstraints(0, 2, 2, 1, 0.5, 0.5
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 250, 25));

        getContentPane().add (mainPanel, JDialogProgress.decode(""));
        setTitle(resources.getString(JDialogProgress.decode("")));
        detailLabel.setText(resources.getString(JDialogProgress.decode("")));
    }

    public boolean isLoginTimeOut()
    {
        return loginTimedOut;
    }

    public boolean wasCancelHit()
    {
        return(cancelHit);
    }

    public void setCloseFlag()
    {
        closeRequested = true;
    }

    /**
     * Reruns jbInit to reset the other texts and the layout, then replaces the message and repacks
     * so the dialog fits the new text.
     */
    public void setStatus(String msg)
    {
        try
        {
            jbInit();
            messageLabel.setText(msg);
            pack();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Does not set closeRequested, so the ticker thread keeps running until setCloseFlag is called
     * or the timeout fires.
     */
    public void terminate()
    {
        setVisible(false);
        dispose();
    }

    private static String decode(final String encoded) {
        char[] buf = encoded.toCharArray();
        for (int i = 0, l = buf.length; i < l; i++) {
            char c = buf[i];
            char ke;
            switch (i % 5) {
                case 0: ke = (char)42; break;
                case 1: ke = (char)70; break;
                case 2: ke = (char)86; break;
                case 3: ke = (char)63; break;
                default:
                    ke = (char)39; break;
            }
            buf[i] = (char)(c ^ ke);
        }
        return new String(buf);
    }

}
