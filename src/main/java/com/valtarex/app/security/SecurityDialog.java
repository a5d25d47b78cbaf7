/*
 * Presents a certificate map as a read-only two-column table and records the user's decision back
 * into that map. The constructor builds the window once. setValues then fills the table from a map
 * and keeps a reference to it. The accept button, the reject button and closing the window all end
 * in respond, which stores the answer under ACCEPTED and disposes the dialog. setValues has to run
 * before the user answers, or the answer has no map to go into.
 */
package com.valtarex.app.security;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the fields of the server's certificate and asks the user to accept or reject it. The
 * answer is written into the same map under ACCEPTED (Boolean.TRUE to accept), where the session
 * reads it once the dialog has closed; closing the window rejects.
 */
public class SecurityDialog extends JDialog
{
    /**
     * Key of the user's answer in the certificate map.
     */
    public static final String ACCEPTED = "ACCEPTED";

    protected SecurityDialogController m_controller;
    /**
     * The map passed to setValues; respond writes the answer into this same object, so the caller
     * finds the answer in its own map.
     */
    protected HashMap m_values;
    private JLabel m_messageLabel;
    private JTable m_fieldTable;
    private DefaultTableModel m_tableModel;
    private JPanel m_buttonPanel;
    private JButton m_acceptButton;
    private JButton m_rejectButton;

    public SecurityDialog(SecurityDialogController controller, boolean modal)
    {
        // The owner is the main frame, which setValues later centres the dialog over.
        super(controller.getMainController().getMainFrame(), modal);
        m_controller = controller;
        initComponents();
    }

    private void initComponents()
    {
        m_messageLabel = new JLabel();
        m_tableModel = new DefaultTableModel(new String[] { m_controller.getResource("SecurityDialog_Field"), m_controller.getResource("SecurityDialog_Value") }, 0)
        {
            // the certificate is read only
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        };
        m_fieldTable = new JTable(m_tableModel);
        m_buttonPanel = new JPanel();
        m_acceptButton = new JButton();
        m_rejectButton = new JButton();

        // The window listener below still runs on closing, so closing the window records a
        // rejection before it goes away.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(m_controller.getResource("SecurityDialog_Title"));

        m_messageLabel.setText(m_controller.getResource("SecurityDialog_Message"));
        getContentPane().add(m_messageLabel, BorderLayout.NORTH);

        JScrollPane scrollPane = new JScrollPane(m_fieldTable);
        scrollPane.setPreferredSize(new Dimension(450, 200));
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        m_acceptButton.setText(m_controller.getResource("SecurityDialog_Accept"));
        m_acceptButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                respond(Boolean.TRUE);
            }
        });
        m_buttonPanel.add(m_acceptButton);

        m_rejectButton.setText(m_controller.getResource("SecurityDialog_Reject"));
        m_rejectButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                respond(Boolean.FALSE);
            }
        });
        m_buttonPanel.add(m_rejectButton);
        getContentPane().add(m_buttonPanel, BorderLayout.SOUTH);

        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                respond(Boolean.FALSE);
            }
        });
        // Enter triggers Reject rather than Accept.
        getRootPane().setDefaultButton(m_rejectButton);
        // Sizes the window from the 450 by 200 table area, the message label and the button row.
        pack();
    }

    /**
     * Lists every entry of the certificate map, sorted by name, and keeps the map for the answer.
     */
    public void setValues(HashMap values)
    {
        m_values = values;
        // Old rows are cleared first, so a null map leaves an empty table.
        m_tableModel.setRowCount(0);
        if (values == null)
        {
            return;
        }
        // A sorted copy orders the rows by key without changing the caller's map; for example,
        // keys Subject and Issuer show as Issuer, then Subject.
        Iterator entries = new TreeMap(values).entrySet().iterator();
        while (entries.hasNext())
        {
            java.util.Map.Entry entry = (java.util.Map.Entry) entries.next();
            // The answer key is skipped, so a map that already holds an answer doesn't show it as
            // a certificate field.
            if (!ACCEPTED.equals(entry.getKey()))
            {
                m_tableModel.addRow(new Object[] { entry.getKey(), entry.getValue() });
            }
        }
        setLocationRelativeTo(getOwner());
    }

    protected void respond(Boolean accept)
    {
        // Without a map (setValues not called, or given null) the answer is dropped and the dialog
        // only closes.
        if (m_values != null)
        {
            m_values.put(ACCEPTED, accept);
        }
        dispose();
    }
}
