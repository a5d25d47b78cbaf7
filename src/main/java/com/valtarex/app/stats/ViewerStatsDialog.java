/*
 * Displays four connection figures (frame rate, bandwidth, packet rate and compression) as rows of
 * caption and value in a grid. The constructor builds the rows, wires the OK button to the
 * controller's OK action and fills in the values. Each later call to updateDialog rereads the
 * controller's properties, formats each with one decimal and its unit, and repacks the window so
 * that wider text still fits.
 */
package com.valtarex.app.stats;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the connection statistics that StatsDialogController samples; updateDialog is called
 * after each sample while the dialog is open.
 */
public class ViewerStatsDialog extends JDialog
{
    protected StatsDialogController m_controller;
    /**
     * The pattern 0.0 gives exactly one decimal; for example, 12.345 becomes 12.3 and 0 becomes
     * 0.0.
     */
    protected DecimalFormat m_format = new DecimalFormat("0.0");
    private JPanel m_valuePanel;
    private JPanel m_buttonPanel;
    private JLabel m_frameRateLabel;
    private JLabel m_bandwidthLabel;
    private JLabel m_packetRateLabel;
    private JLabel m_compressionLabel;
    private JButton m_okButton;

    public ViewerStatsDialog(StatsDialogController controller, boolean modal)
    {
        super(controller.getMainController().getMainFrame(), modal);
        m_controller = controller;
        initComponents();
        // The button exists only after initComponents has run, and the action supplies the
        // button's text as well as its handler.
        m_okButton.setAction(m_controller.m_okAction);
        // Filling and packing come before positioning, because centring uses the final size of the
        // window.
        updateDialog();
        setLocationRelativeTo(controller.getMainController().getMainFrame());
    }

    private void initComponents()
    {
        m_valuePanel = new JPanel();
        m_buttonPanel = new JPanel();
        m_frameRateLabel = new JLabel();
        m_bandwidthLabel = new JLabel();
        m_packetRateLabel = new JLabel();
        m_compressionLabel = new JLabel();
        m_okButton = new JButton();

        // Hidden rather than disposed, like the OK action does.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        m_valuePanel.setLayout(new GridBagLayout());

        addRow("StatsDialog_FrameRate", m_frameRateLabel);
        addRow("StatsDialog_Bandwidth", m_bandwidthLabel);
        addRow("StatsDialog_PacketRate", m_packetRateLabel);
        addRow("StatsDialog_Compression", m_compressionLabel);
        getContentPane().add(m_valuePanel, BorderLayout.CENTER);

        m_buttonPanel.add(m_okButton);
        getContentPane().add(m_buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Adds a row of the caption for key and the label that shows its value.
     */
    private void addRow(String key, JLabel valueLabel)
    {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        // The caption goes in the next free column of the current row and sits at the left of its
        // cell.
        m_valuePanel.add(new JLabel(m_controller.getResource(key)), gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        // REMAINDER ends the row after the value, so the next addRow starts a new line; weightx
        // gives this column the spare width, and EAST keeps the value at its right edge.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        m_valuePanel.add(valueLabel, gridBagConstraints);
    }

    /**
     * Shows the controller's latest values; before the first sample they are 0.
     */
    public void updateDialog()
    {
        m_frameRateLabel.setText(format(StatsDialogController.PROP_FRAME_RATE, "StatsDialog_FramesPerSecond"));
        m_bandwidthLabel.setText(format(StatsDialogController.PROP_BANDWIDTH, "StatsDialog_BytesPerSecond"));
        m_packetRateLabel.setText(format(StatsDialogController.PROP_PACKET_RATE, "StatsDialog_PacketsPerSecond"));
        m_compressionLabel.setText(format(StatsDialogController.PROP_COMPRESSION, "StatsDialog_Percent"));
        // Repacking lets the dialog grow when a value gets wider, such as a bandwidth going from
        // 9.9 to 10000.0.
        pack();
    }

    private String format(String property, String unitKey)
    {
        // A property that was never set reads as 0 and shows as 0.0.
        Double value = m_controller.getDoubleProperty(property, new Double(0));
        return m_format.format(value.doubleValue()) + " " + m_controller.getResource(unitKey);
    }
}
