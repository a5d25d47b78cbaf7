/*
 * Keeps the details table's transfer counters current while the session runs. About every 100 ms
 * it walks each remote drive and skips those with no local mapping. For the others it writes bytes
 * read, bytes written and the formatted duration into the JLabels that the details model's setRow
 * created, then notifies the table of each changed cell.
 */
package com.valtarex.vm;

import javax.swing.JLabel;

class JFrameVirtualMedia$ThreadUpdate extends Thread {
    private final JFrameVirtualMedia media;

    JFrameVirtualMedia$ThreadUpdate(JFrameVirtualMedia media) {
        super();
        this.media = media;
    }

    public void run() {
        // Refresh the transfer statistics every 100 ms while the session is running
        while(this.media.session.isSessionRunning()) {
            // Each pass runs ten ticks, after which the outer loop checks the session again, so
            // ticking goes on until the session stops.
            int count = 10;

            while(this.media.session.isSessionRunning() && count-- > 0) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }

                // The cast relies on the table holding the frame's details model, whose cells in
                // columns 2 to 4 are JLabels.
                JFrameVirtualMedia$TableModelDetails model = (JFrameVirtualMedia$TableModelDetails)this.media.detailsTable.getModel();

                for(int drive = 0; drive < this.media.session.getNumberRemoteDrives(); ++drive) {
                    LocalDrive localDrive = this.media.localDrives.getRemoteDriveToLocalDriveMapping(drive);
                    // Unmapped rows keep the text that setRow gave them.
                    if (localDrive != null) {
                        int duration = this.media.session.getDuration(drive);
                        long bytesRead = this.media.session.getBytesRead(drive);
                        long bytesWritten = this.media.session.getBytesWritten(drive);
                        JLabel readLabel = (JLabel)model.getValueAt(drive, 2);
                        // From a million bytes up, the count shows millions with three truncated
                        // decimals: 1,234,567 gives 1 and 234567/1000 = 234, so "1.234", and %03d
                        // turns 5,007,000 into "5.007". Smaller counts are shown as plain numbers.
                        if (bytesRead >= 1000000L) {
                            readLabel.setText("" + bytesRead / 1000000L + "." + String.format("%03d", bytesRead % 1000000L / 1000L) + "");
                        } else {
                            readLabel.setText("" + bytesRead);
                        }

                        model.fireTableCellUpdated(drive, 2);
                        JLabel writtenLabel = (JLabel)model.getValueAt(drive, 3);
                        if (bytesWritten >= 1000000L) {
                            writtenLabel.setText("" + bytesWritten / 1000000L + "." + String.format("%03d", bytesWritten % 1000000L / 1000L) + "");
                        } else {
                            writtenLabel.setText("" + bytesWritten);
                        }

                        model.fireTableCellUpdated(drive, 3);
                        JLabel durationLabel = (JLabel)model.getValueAt(drive, 4);
                        durationLabel.setText(this.media.timeFormat(duration));
                        model.fireTableCellUpdated(drive, 4);
                    }
                }
            }
        }

    }
}
