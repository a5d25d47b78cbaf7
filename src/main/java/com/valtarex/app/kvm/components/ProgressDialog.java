/*
 * Builds the connection progress window around a ProgressDialogController. The controller supplies
 * the title, the starting message and the Cancel action. The dialog registers itself as a listener
 * on that controller, so each later PROGRESS_DIALOG_MESSAGE change replaces the label text. The
 * progress bar is indeterminate, since no fraction done is ever set on it.
 */
package com.valtarex.app.kvm.components;

import com.valtarex.app.kvm.ProgressDialogController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Shows the state of the connection while the viewer connects. It is not modal: the viewer
 * connects after showing it. Cancel ends the application through the controller.
 */
public class ProgressDialog extends JDialog implements PropertyChangeListener
{
    protected ProgressDialogController m_controller;
    private JLabel m_messageLabel;
    private JProgressBar m_progressBar;
    private JPanel m_contentPanel;
    private JPanel m_buttonPanel;
    private JButton m_cancelButton;

    public ProgressDialog(ProgressDialogController controller, JFrame parent)
    {
        // If parent is null, Swing gives the dialog a shared hidden owner frame instead.
        super(parent, false);
        m_controller = controller;
        // initComponents must run before setAction below, because it creates m_cancelButton;
        // swapping these lines would throw a NullPointerException.
        initComponents();
        // setAction takes the button text from the action's name, so the Cancel label comes from
        // the controller's action rather than from a resource read here.
        m_cancelButton.setAction(m_controller.getCancelAction());
        // The message follows the controller's PROGRESS_DIALOG_MESSAGE property.
        m_controller.addPropertyChangeListener(this);
    }

    private void initComponents()
    {
        m_contentPanel = new JPanel();
        m_messageLabel = new JLabel();
        m_progressBar = new JProgressBar();
        m_buttonPanel = new JPanel();
        m_cancelButton = new JButton();

        // Closing goes through the controller's window listener, which cancels.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // The title and starting text are read from the controller's resources, so m_controller
        // must already be set when initComponents runs, as the constructor does.
        setTitle(m_controller.getResource("ProgressDialog_Title"));
        m_contentPanel.setLayout(new GridBagLayout());

        // The label starts on the connecting text, so the dialog has a message before the first
        // state event arrives.
        m_messageLabel.setText(m_controller.getResource("ProgressDialog_CONNECTING"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        m_contentPanel.add(m_messageLabel, gridBagConstraints);

        m_progressBar.setIndeterminate(true);
        // A preferred width of 300 keeps the dialog from shrinking to the label's width; the
        // HORIZONTAL fill lets the bar stretch when a message is wider.
        m_progressBar.setPreferredSize(new Dimension(300, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 10, 10, 10);
        m_contentPanel.add(m_progressBar, gridBagConstraints);

        getContentPane().add(m_contentPanel, BorderLayout.CENTER);

        m_buttonPanel.add(m_cancelButton);
        getContentPane().add(m_buttonPanel, BorderLayout.SOUTH);

        pack();
    }

    /**
     * Events may come from the session's threads, so the label is set on the Swing thread.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Other property names from the controller are ignored, and a null new value is skipped,
        // so the toString below cannot fail.
        if (ProgressDialogController.PROGRESS_DIALOG_MESSAGE.equals(evt.getPropertyName()) && (evt.getNewValue() != null))
        {
            final String message = evt.getNewValue().toString();
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    m_messageLabel.setText(message);
                    // pack runs after each message, so the dialog grows or shrinks to fit the new
                    // text.
                    pack();
                }
            });
        }
    }
}
