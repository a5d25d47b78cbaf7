/*
 * Renders a Boolean cell of the client drive table as a centered check box. Its colors follow row
 * selection, and its icons and enabled state come from the drive at that row. The table's cell
 * renderer builds a new box for each Boolean cell it paints and passes the owning window, so the
 * constructor can read that window's drive list and resource bundle. In the read-only column the
 * box is disabled whenever the setting cannot be changed, and a tooltip gives the reason.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

class JFrameVirtualMedia$CheckBoxSpecial extends JCheckBox {
    private final JFrameVirtualMedia media;

    public JFrameVirtualMedia$CheckBoxSpecial(JFrameVirtualMedia media, int row, int column, Boolean value, boolean isSelected) {
        super();
        this.media = media;
        this.setHorizontalAlignment(SwingConstants.CENTER);
        // The box is blue on white, or white on blue when the row is selected, which matches the
        // label cells of the same table.
        this.setBackground(isSelected ? Color.blue : Color.white);
        this.setForeground(isSelected ? Color.white : Color.blue);

        try {
            // Row numbers index the local drive list directly, so table rows must stay in the
            // list's order. If no drive is found, the box is returned without icons and without
            // its selection state set.
            LocalDrive localDrive = media.localDrives.getLocalDriveByIndex(row);
            if (localDrive == null) {
                return;
            }

            int type = localDrive.getType();
            // The icon class is resolved once and cached in the window's static field, and all
            // four icon states load through it.
            this.setIcon(new ImageIcon((JFrameVirtualMedia.iconClass == null ? (JFrameVirtualMedia.iconClass = JFrameVirtualMedia.class$(decodeText(""))) : JFrameVirtualMedia.iconClass).getResource(decodeText(""))));
            this.setSelectedIcon(new ImageIcon((JFrameVirtualMedia.iconClass == null ? (JFrameVirtualMedia.iconClass = JFrameVirtualMedia.class$(decodeText(""))) : JFrameVirtualMedia.iconClass).getResource(decodeText(""))));
            this.setDisabledIcon(new ImageIcon((JFrameVirtualMedia.iconClass == null ? (JFrameVirtualMedia.iconClass = JFrameVirtualMedia.class$(decodeText(""))) : JFrameVirtualMedia.iconClass).getResource(decodeText(""))));
            this.setDisabledSelectedIcon(new ImageIcon((JFrameVirtualMedia.iconClass == null ? (JFrameVirtualMedia.iconClass = JFrameVirtualMedia.class$(decodeText(""))) : JFrameVirtualMedia.iconClass).getResource(decodeText(""))));

            // The read-only column can only be changed for unmapped drives of a writable type
            if (column == 1) {
                // The box is disabled when the whole drive list is read-only, when the drive is
                // already mapped, or when its type is 2, 5 or 6. For example, an unmapped type 1
                // drive in a writable list stays enabled.
                boolean enabled = !media.localDrives.getReadOnly() && !localDrive.isMapped() && type != 2 && type != 5 && type != 6;
                this.setEnabled(enabled);
                if (enabled) {
                    this.setToolTipText("");
                } else if (type == 2 || type == 5) {
                    this.setToolTipText(JFrameVirtualMedia.resources.getString(decodeText("")));
                } else if (type == 6) {
                    this.setToolTipText(JFrameVirtualMedia.resources.getString(decodeText("")));
                } else if (localDrive.isMapped()) {
                    this.setToolTipText(JFrameVirtualMedia.resources.getString(decodeText("")));
                } else if (media.localDrives.getReadOnly()) {
                    this.setToolTipText(JFrameVirtualMedia.resources.getString(decodeText("")));
                }
            }

            // The selection is set last, so disabled boxes still show their state. A null value
            // fails on unboxing here and is logged below.
            this.setSelected(value);
        } catch (Exception e) {
            // A failure such as a bad row is logged, and the box is returned partly set up instead
            // of breaking table painting.
            Trace.logError(decodeText(""), e.getMessage(), e);
        }
    }

    /**
     * Each character is XOR-ed with one of five fixed key values chosen by its position modulo 5,
     * so index 7 uses the third value. Because XOR undoes itself, the same call also reverses its
     * own output.
     */
    private static String decodeText(String s) {
        char[] ach = s.toCharArray();
        int i = 0;

        for(int l = ach.length; i < l; ++i) {
            char c0 = ach[i];
            char c1;
            switch(i % 5) {
            case 0:
                c1 = 27;
                break;
            case 1:
                c1 = 122;
                break;
            case 2:
                c1 = 40;
                break;
            case 3:
                c1 = 123;
                break;
            default:
                c1 = 100;
            }

            ach[i] = (char)(c0 ^ c1);
        }

        return new String(ach);
    }
}
