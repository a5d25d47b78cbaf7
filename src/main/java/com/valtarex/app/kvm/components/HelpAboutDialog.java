package com.valtarex.app.kvm.components;

import com.valtarex.app.MainController;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 
 * Dialog window for about information
 */
public class HelpAboutDialog extends JDialog
{
    protected MainController   m_controller;
    private JLabel             m_aboutLable;
    private JPanel             m_buttonPanel;
    private JLabel             m_copyrightLabel;
    private JPanel             m_labelPanel;
    private JButton            m_okButton;
    private JLabel             m_versionLabel;

    /** Creates the about dialog */
    public HelpAboutDialog(MainController controller, boolean modal)
    {
        super(controller.getMainFrame(), modal);
        // This must be set before initComponents runs, because every label text is read through
        // the controller.
        m_controller = controller;
        initComponents();
        m_okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // This only hides the dialog without disposing it, so the same instance can be
                // shown again.
                setVisible(false);
            }
        });
    }
    
    /**
     * Sets the about text and dialog title for the currently selected tab
     */
    public void setAboutInfo()
    {
        // Only indexes 0 (video viewer) and 1 (virtual media) are handled; any other index leaves
        // the previous text and title unchanged.
        if (m_controller.getSelectedTabIndex() == 0) // then we are in the Video Viewer Tab
        {        
            m_aboutLable.setText(this.m_controller.getResource("IDFF_VIDEOVIEWER_CONTROL")); //$NON-NLS-1$
            this.setTitle(this.m_controller.getResource("HelpAboutDialog_Title")); //$NON-NLS-1$
        }
        else if (m_controller.getSelectedTabIndex() == 1) // Tab index of the virtual media is 1
        {
            m_aboutLable.setText(this.m_controller.getResource("IDFF_VIRTUALMEDIA_CONTROL")); //$NON-NLS-1$
            this.setTitle(this.m_controller.getResource("HelpAboutDialog_Title_VM")); //$NON-NLS-1$
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        m_labelPanel = new JPanel();
        m_aboutLable = new JLabel();
        m_versionLabel = new JLabel();
        m_copyrightLabel = new JLabel();
        m_buttonPanel = new JPanel();
        m_okButton = new JButton();

        // Closing through the window frame disposes the dialog, while OK only hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle(this.m_controller.getResource("HelpAboutDialog_Title")); //$NON-NLS-1$
        m_labelPanel.setLayout(new GridBagLayout());

        m_aboutLable.setText(this.m_controller.getResource("IDFF_VIDEOVIEWER_CONTROL")); //$NON-NLS-1$
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 10, 10);
        m_labelPanel.add(m_aboutLable, gridBagConstraints1);

        m_versionLabel.setText(this.m_controller.getResource("IDFF_VERSION")); //$NON-NLS-1$
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
        m_labelPanel.add(m_versionLabel, gridBagConstraints2);

        m_copyrightLabel.setText(this.m_controller.getResource("IDFF_COPYRIGHT")); //$NON-NLS-1$
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints3.insets = new java.awt.Insets(10, 10, 10, 10);
        m_labelPanel.add(m_copyrightLabel, gridBagConstraints3);

        getContentPane().add(m_labelPanel, BorderLayout.CENTER);

        m_okButton.setText(this.m_controller.getResource("Dialog_OK")); //$NON-NLS-1$
        m_buttonPanel.add(m_okButton);

        getContentPane().add(m_buttonPanel, BorderLayout.SOUTH);

        // Packing sizes the dialog to the initial video viewer texts; setAboutInfo changes the
        // texts later without repacking.
        pack();
    }
}
