/*
 * Builds a session's Virtual Media panel with two tables. The first lists the client's local
 * drives and image files, and its Map and ReadOnly boxes lead to mapDrive and unmapDrive calls on
 * the ApplianceSession. The second, which can be hidden, lists the remote drives and is refreshed
 * by a background thread. The constructor lays out the widgets and the client model, but init must
 * follow before anything touches the session: init stores the session, registers the panel for
 * disk mapping and local drive callbacks, waits for the session to initialize, and only then
 * installs the details model and starts the refresher. The drive, mapping and lock callbacks post
 * their table and label work through SwingUtilities.invokeLater, so it runs on the Swing event
 * thread.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.LaunchBrowserHelp;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;

/**
 * The viewer's Virtual Media tab: the client's local drives and image files with their Map and
 * ReadOnly check boxes and, when the details are shown, the remote drives with live transfer
 * counters, USB reset and the KVM reserve. It does the jobs of JFrameVirtualMedia, and the two
 * share the image, help, time and close code below, which reads the resources it is given.
 */
public class JPanelVirtualMedia extends abstractJPanelVM implements DropTargetListener {
	JPanel topPanel = new JPanel();
	JPanel buttonPanel = new JPanel();
	JPanel usbPanel = new JPanel();
	JScrollPane clientScrollPane = new JScrollPane();
	JScrollPane detailsScrollPane = new JScrollPane();
	JLabel clientViewLabel = new JLabel();
	JLabel detailsLabel = new JLabel();
	JTable clientTable = new JTable();
	JTable detailsTable = new JTable();
	JButton exitButton = new JButton();
	JButton addImageButton = new JButton();
	JButton helpButton = new JButton();
	JButton detailsButton = new JButton();
	JButton usbResetButton = new JButton();
	/**
	 * Hidden until setLockState(true) shows it.
	 */
	JLabel lockLabel = new JLabel();
	/**
	 * Starts disabled and only setReserveEnabled turns it on; its ticked state is sent as is to
	 * cmdReserveKVM.
	 */
	JCheckBox reserveCheckBox = new JCheckBox();
	/**
	 * Also read by ThreadUpdate on its own thread; false matches the hidden state that jbInit sets
	 * at the end.
	 */
	boolean detailsShown = false;
	boolean removeImageButton;

	/**
	 * @param removeImageButton
	 *            true leaves out the add image button; images can still be dropped
	 */
	public JPanelVirtualMedia(SessionParameters sessionParameters, LocalDrives localDrives, boolean removeImageButton) {
		// These fields are set before jbInit and the model are built, because jbInit reads
		// removeImageButton and TableModelClient reads m_localDrives.
		m_sessionParameters = sessionParameters;
		m_localDrives = localDrives;
		this.removeImageButton = removeImageButton;
		// The panel and the client table are both drop targets for this listener, so a drop on the
		// table or elsewhere on the panel ends in drop().
		new DropTarget(this, this);
		new DropTarget(clientTable, this);
		jbInit();
		// The client model needs only LocalDrives; the details model reads the session, so it
		// waits for init.
		clientTable.setModel(new TableModelClient());
		clientTable.getTableHeader().setReorderingAllowed(false);
		clientTable.setRowHeight(25);
		clientTable.setBackground(Color.white);
		clientScrollPane.getViewport().setBackground(Color.white);
		detailsTable.getTableHeader().setReorderingAllowed(false);
		detailsTable.setRowHeight(25);
		detailsTable.setBackground(Color.white);
		detailsScrollPane.getViewport().setBackground(Color.white);
	}

	/**
	 * Lays out the same widgets as JFrameVirtualMedia: the client list with the buttons beside it,
	 * and below them the details, shown or hidden together by the details button.
	 */
	private void jbInit() {
		setLayout(new BorderLayout());
		topPanel.setLayout(new GridBagLayout());
		buttonPanel.setLayout(new GridBagLayout());
		usbPanel.setLayout(new GridBagLayout());
		clientViewLabel.setText(Res.getString("JFrameVirtualMedia_CLIENT_VIEW"));
		detailsLabel.setText(Res.getString("JFrameVirtualMedia_DETAILS"));
		lockLabel.setText(Res.getString("JFrameVirtualMedia_LOCKED"));
		lockLabel.setToolTipText(Res.getString("JFrameVirtualMedia_LOCKED"));
		lockLabel.setVisible(false);

		exitButton.setText(Res.getString("JFrameVirtualMedia_EXIT"));
		exitButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeWindow();
			}
		});
		addImageButton.setText(Res.getString("JFrameVirtualMedia_ADD_IMAGE"));
		addImageButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addImageFile(JPanelVirtualMedia.this, m_localDrives, Res, new FileFilterImage());
			}
		});
		helpButton.setText(Res.getString("JFrameVirtualMedia_HELP"));
		helpButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showHelp();
			}
		});
		detailsButton.setText(Res.getString("JFrameVirtualMedia_DETAILS"));
		detailsButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDetailsShown(!detailsShown);
			}
		});

		reserveCheckBox.setEnabled(false);
		reserveCheckBox.setText(Res.getString("JFrameVirtualMedia_RESERVE"));
		reserveCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					// On failure the box keeps what the user clicked; only a log line and a
					// message report the failure.
					m_applianceSession.cmdReserveKVM(reserveCheckBox.isSelected());
				} catch (Exception cre) {
					Trace.logError("VirtualMedia", cre.getMessage(), cre);
					JOptionPane.showMessageDialog(JPanelVirtualMedia.this, Res.getString("JFrameVirtualMedia_OPERATION_FAILED"),
							Res.getString("JFrameVirtualMedia_RESERVE"), JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});

		usbResetButton.setText(Res.getString("JFrameVirtualMedia_USB_RESET"));
		usbResetButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resetUsb(JPanelVirtualMedia.this, m_applianceSession, Res);
			}
		});

		// Column 0 of the grid stretches (weight 1.0) for the two tables, while column 1 keeps the
		// buttons at their natural size.
		add(topPanel, BorderLayout.CENTER);
		topPanel.add(clientViewLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(12, 19, 0, 0), 0, 0));
		topPanel.add(lockLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(12, 9, 0, 12), 0, 0));
		topPanel.add(clientScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(6, 19, 6, 0), 0, 0));
		topPanel.add(buttonPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));
		topPanel.add(detailsLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(11, 19, 0, 0), 0, 0));
		topPanel.add(detailsScrollPane, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(6, 19, 18, 0), 0, 0));
		topPanel.add(usbPanel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));

		clientScrollPane.getViewport().add(clientTable, null);
		detailsScrollPane.getViewport().add(detailsTable, null);
		buttonPanel.add(exitButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 2), 0, 0));
		// When the add image button is left out, row 2 is simply empty and GridBagLayout gives it
		// no height.
		if (!removeImageButton) {
			buttonPanel.add(addImageButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 2), 0, 0));
		}
		buttonPanel.add(helpButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 2), 0, 0));
		buttonPanel.add(detailsButton, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 2), 0, 0));
		usbPanel.add(usbResetButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 2), 0, 0));
		usbPanel.add(reserveCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(10, 6, 8, 2), 0, 0));
		// Runs last so that the details widgets start hidden and detailsShown agrees with them.
		setDetailsShown(false);
	}

	/**
	 * Hides or shows the details label, the details table and the USB panel together, and records
	 * the state that ThreadUpdate checks; revalidate lets the grid give the freed space back to
	 * the client table.
	 */
	void setDetailsShown(boolean shown) {
		detailsShown = shown;
		detailsLabel.setVisible(shown);
		detailsScrollPane.setVisible(shown);
		usbPanel.setVisible(shown);
		revalidate();
	}

	/**
	 * Joins the session: the panel gets its notifications and registers with its viewer. The
	 * details model waits until the session knows its remote drives.
	 */
	public void init(ApplianceSession vmsession) {
		// Stored first, because the later calls and both table models read m_applianceSession.
		m_applianceSession = vmsession;
		m_applianceSession.setParent(this);
		m_applianceSession.registerDiskMappingListener(this);
		m_applianceSession.registerLocalDriveChangeListener(this);
		// The title is the server name with the localized text appended directly; no separator is
		// added here.
		m_applianceSession.getIFaceViewer().registerWindow(this,
				m_applianceSession.getPath().getServerName() + Res.getString("JFrameVirtualMedia_VIRTUAL_MEDIA_SESSION"), 9);
		// Polls every 50 ms on the calling thread until the session reports it is initialized. The
		// loop also stops if the session stops running, so a failed session does not hang here. An
		// interrupt is ignored and polling goes on.
		while (!m_applianceSession.hasSessionBeenInitialized() && m_applianceSession.isSessionRunning()) {
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
			}
		}
		// Built after the wait, because its row count comes from getNumberRemoteDrives.
		detailsTable.setModel(new TableModelDetails());
		new ThreadUpdate().start();
	}

	/**
	 * Asks first when drives are mapped; then ends the session and hides the panel, which takes
	 * the viewer back to its KVM tab.
	 */
	public boolean closeWindow() {
		Trace.logInfo("VirtualMedia", "JPanelVirtualMedia.closeWindow");
		// A false answer leaves both the session and the panel as they are.
		if (!didUserConfirmOnClose(this, m_localDrives, Res)) {
			return false;
		}
		// The exit button works from construction on, so the session may still be null when this
		// runs.
		if (m_applianceSession != null) {
			m_applianceSession.terminate();
		}
		setVisible(false);
		return true;
	}

	public void setReadOnly(int nIndex) {
		setReadOnlyValue(nIndex, true);
	}

	public void setReadWrite(int nIndex) {
		setReadOnlyValue(nIndex, false);
	}

	/**
	 * Sets the ReadOnly box of the drive with this drive number.
	 */
	private void setReadOnlyValue(int nDriveNumber, boolean readOnly) {
		// Writes through setValueAt, which for column 1 only stores the choice and repaints the
		// row. This skips isCellEditable, so no message is shown and mapped drives change too.
		// Every row with a matching drive number is set; if no row matches, nothing changes.
		TableModelClient model = (TableModelClient) clientTable.getModel();
		for (int ndx = 0; ndx < model.getRowCount(); ndx++) {
			if (model.drives[ndx].getDriveNumber() == nDriveNumber) {
				model.setValueAt(Boolean.valueOf(readOnly), ndx, 1);
			}
		}
	}

	public void setReserveEnabled(boolean bEnabled) {
		// Unlike setLockState, this is applied directly on the calling thread.
		reserveCheckBox.setEnabled(bEnabled);
	}

	public void setLockState(final boolean bLocked) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				lockLabel.setVisible(bLocked);
			}
		});
	}

	public void listenerLocalDriveAdded() {
		rebuildClientModel();
	}

	public void listenerLocalDriveRemoved() {
		rebuildClientModel();
	}

	public void listenerLocalDriveRemoved(int nDriveIndex, boolean bWinDev) {
	}

	public void listenerLocalDriveChanged() {
		rebuildClientModel();
	}

	/**
	 * The model is replaced rather than refreshed, because TableModelClient copies the drive list
	 * when it is built. A rebuild also resets each ReadOnly box to its drive's isReadOnly, which
	 * drops choices made for unmapped drives.
	 */
	private void rebuildClientModel() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				clientTable.setModel(new TableModelClient());
			}
		});
	}

	/**
	 * The arguments are only logged. Both tables are redrawn in full, since Map and the details
	 * cells read the current state each time they are drawn.
	 */
	public void listenerDiskMapping(int nIndex, int nMapping, boolean bMapped) {
		Trace.logInfo("VirtualMedia", "JPanelVirtualMedia.listenerDiskMapping remote " + nIndex + " drive " + nMapping
				+ " mapped " + bMapped);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((AbstractTableModel) clientTable.getModel()).fireTableDataChanged();
				((AbstractTableModel) detailsTable.getModel()).fireTableDataChanged();
			}
		});
	}

	/**
	 * The info argument is not read; a fresh model makes the table ask again for the number of
	 * remote drives.
	 */
	public void listenerVDiskInfo(VDiskInfo info) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				detailsTable.setModel(new TableModelDetails());
			}
		});
	}

	/**
	 * The drag listener methods below are empty, so no drag feedback is given and dropImageFiles
	 * decides on drop whether to accept.
	 */
	public void drop(DropTargetDropEvent event) {
		dropImageFiles(event, this, m_localDrives, Res);
	}

	public void dragEnter(DropTargetDragEvent event) {
	}

	public void dragExit(DropTargetEvent event) {
	}

	public void dragOver(DropTargetDragEvent event) {
	}

	public void dropActionChanged(DropTargetDragEvent event) {
	}

	/**
	 * Code 4 and any code not listed give the Other label; TableModelDetails relies on this for
	 * remote drives that are neither CD nor floppy.
	 */
	static String driveTypeName(int type) {
		switch (type) {
		case 1:
			return Res.getString("JPanelVirtualMedia_FLOPPY");
		case 2:
			return Res.getString("JPanelVirtualMedia_CD_DVD");
		case 3:
			return Res.getString("JPanelVirtualMedia_REMOVABLE");
		case 5:
			return Res.getString("JPanelVirtualMedia_ISO_IMAGE");
		case 6:
			return Res.getString("JPanelVirtualMedia_FLOPPY_IMAGE");
		default:
			return Res.getString("JPanelVirtualMedia_OTHER");
		}
	}

	/**
	 * The local drives: Map, ReadOnly and the drive. The ReadOnly box holds the choice for the
	 * next mapping.
	 */
	class TableModelClient extends AbstractTableModel {
		/**
		 * A snapshot taken when the model is built; row r shows drives[r], in LocalDrives' index
		 * order.
		 */
		LocalDrive[] drives;
		/**
		 * Runs parallel to drives and holds the ReadOnly choice per row, which is passed to
		 * mapDrive when Map is ticked.
		 */
		boolean[] readOnly;

		TableModelClient() {
			drives = new LocalDrive[m_localDrives.getNumberLocalDrives()];
			readOnly = new boolean[drives.length];
			for (int r = 0; r < drives.length; r++) {
				drives[r] = m_localDrives.getLocalDriveByIndex(r);
				readOnly[r] = drives[r].isReadOnly();
			}
		}

		public int getColumnCount() {
			return 3;
		}

		public int getRowCount() {
			return drives.length;
		}

		public String getColumnName(int col) {
			return Res.getString(col == 0 ? "JPanelVirtualMedia_MAP" : col == 1 ? "JPanelVirtualMedia_READ_ONLY"
					: "JPanelVirtualMedia_DRIVE");
		}

		public Class getColumnClass(int col) {
			// Boolean columns make JTable draw and edit Map and ReadOnly as check boxes.
			return col < 2 ? Boolean.class : String.class;
		}

		public Object getValueAt(int row, int col) {
			if (col == 0) {
				// Map is not stored in the model; it reads isMapped on each call.
				return Boolean.valueOf(drives[row].isMapped());
			}
			if (col == 1) {
				return Boolean.valueOf(readOnly[row]);
			}
			// For example, a drive of type 2 shows as its name, a dash and the CD/DVD label.
			return drives[row].getName() + " - " + driveTypeName(drives[row].getType());
		}

		/**
		 * The ReadOnly box can only be changed for a writable drive that is not mapped; otherwise
		 * the user is told why.
		 */
		public boolean isCellEditable(int row, int col) {
			// Map is always editable; the drive column is never editable and shows no message.
			if (col == 0) {
				return true;
			}
			if (col == 1) {
				LocalDrive drive = drives[row];
				// All three must hold: the drive is not read-only itself, it is not mapped, and
				// LocalDrives as a whole is not read-only.
				if (!drive.isReadOnly() && !drive.isMapped() && !m_localDrives.getReadOnly()) {
					return true;
				}
				// A mapped drive gets the mapped reason; every other refusal, including the
				// LocalDrives-wide case, gets the drive reason.
				final String reason = Res.getString(drive.isMapped() ? "JPanelVirtualMedia_READ_ONLY_MAPPED"
						: "JPanelVirtualMedia_READ_ONLY_DRIVE");
				// The message is queued so that it shows after JTable's query has returned.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(JPanelVirtualMedia.this, reason,
								Res.getString("JPanelVirtualMedia_READ_ONLY"), JOptionPane.INFORMATION_MESSAGE);
					}
				});
			}
			return false;
		}

		/**
		 * Ticking Map maps the drive; clearing it unmaps the drive once the user agrees.
		 */
		public void setValueAt(Object value, int row, int col) {
			if (col == 1) {
				readOnly[row] = ((Boolean) value).booleanValue();
			} else if (col == 0) {
				LocalDrive drive = drives[row];
				if (((Boolean) value).booleanValue()) {
					// The wait cursor covers mapDrive, which runs on the calling thread.
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					m_applianceSession.mapDrive(drive.getDriveNumber(), readOnly[row]);
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				} else {
					String message = MessageFormat.format(Res.getString("JPanelVirtualMedia_UNMAP_DRIVE"),
							new Object[] { getValueAt(row, 2) });
					int response = JOptionPane.showConfirmDialog(JPanelVirtualMedia.this, message,
							Res.getString("JPanelVirtualMedia_UNMAP"), JOptionPane.YES_NO_OPTION);
					// Only Yes unmaps; No or closing the dialog leaves the drive mapped.
					if (response == JOptionPane.YES_OPTION) {
						m_applianceSession.unmapDrive(drive.getDriveNumber());
					}
				}
			}
			// Fired on every path. After a declined unmap the Map box is redrawn from isMapped and
			// shows as ticked again.
			fireTableRowsUpdated(row, row);
		}
	}

	/**
	 * The remote drives: target drive, the local drive mapped to it, bytes read and written and
	 * how long it has been mapped.
	 */
	class TableModelDetails extends AbstractTableModel {
		public int getColumnCount() {
			return 5;
		}

		public int getRowCount() {
			// Read from the session on each call, so the rows follow its current remote drive
			// count.
			return m_applianceSession.getNumberRemoteDrives();
		}

		public String getColumnName(int col) {
			String[] keys = { "JPanelVirtualMedia_TARGET_DRIVE", "JPanelVirtualMedia_MAPPED_TO",
					"JPanelVirtualMedia_READ_BYTES", "JPanelVirtualMedia_WRITE_BYTES", "JPanelVirtualMedia_DURATION" };
			return Res.getString(keys[col]);
		}

		public Object getValueAt(int row, int col) {
			// Looked up per cell. Null means no local drive is mapped to this remote row, and then
			// the counter and duration cells are blank.
			LocalDrive drive = m_localDrives.getRemoteDriveToLocalDriveMapping(row);
			switch (col) {
			case 0:
				int type = m_applianceSession.getRemoteDriveType(row);
				// For example, TYPE_CD becomes code 2 and shows the CD/DVD label; any type that is
				// neither CD nor floppy becomes 4, the Other label.
				return driveTypeName(type == DriveInfo.TYPE_CD ? 2 : type == DriveInfo.TYPE_FLOPPY ? 1 : 4);
			case 1:
				return drive == null ? Res.getString("JPanelVirtualMedia_NOT_MAPPED") : drive.getName();
			case 2:
				// Byte counts are shown as plain decimal numbers, with no grouping or units.
				return drive == null ? "" : "" + m_applianceSession.getBytesRead(row);
			case 3:
				return drive == null ? "" : "" + m_applianceSession.getBytesWritten(row);
			default:
				// The default branch serves column 4.
				return drive == null ? "" : timeFormat(m_applianceSession.getDuration(row), Res);
			}
		}
	}

	/**
	 * Refreshes the details every half second while they are shown and the session runs.
	 */
	class ThreadUpdate extends Thread {
		public void run() {
			// After the session stops, at most one more sleep and refresh happen before the loop
			// ends.
			while (m_applianceSession.isSessionRunning()) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
				}
				// No refresh is posted while the details are hidden or the panel is not on screen.
				if (detailsShown && isShowing()) {
					// Only the existing rows are repainted; a change in row count needs
					// listenerVDiskInfo or listenerDiskMapping.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							((AbstractTableModel) detailsTable.getModel()).fireTableRowsUpdated(0,
									detailsTable.getRowCount() - 1);
						}
					});
				}
			}
		}
	}

	/**
	 * Lists folders and .iso and .img files.
	 */
	class FileFilterImage extends FileFilter {
		public boolean accept(File f) {
			// The name is lowercased before the suffix tests, so upper-case file names match as
			// long as the suffix resources are lower case.
			String name = f.getName().toLowerCase();
			// Hidden entries are left out even when they are folders; other folders stay listed so
			// the user can browse into them.
			return !f.isHidden() && (f.isDirectory() || name.endsWith(Res.getString("JFrameVirtualMedia_DOT_ISO"))
					|| name.endsWith(Res.getString("JFrameVirtualMedia_DOT_IMG")));
		}

		public String getDescription() {
			return Res.getString("JPanelVirtualMedia_IMAGE_FILES");
		}
	}

	static boolean didUserConfirmOnClose(Component parent, LocalDrives localDrives, ResourceManager resources) {
		int numberDrives = localDrives.getNumberOfMappedDrives();
		int nOption = JOptionPane.OK_OPTION;

		// With no mapped drives no dialog is shown and the method returns true.
		if (numberDrives > 0) {
			Object[] objArgs = { numberDrives + "" };
			String sMessage = MessageFormat.format(resources.getString("JFrameVirtualMedia_MAPPED_DRIVES"), objArgs);

			nOption = JOptionPane.showConfirmDialog(parent, sMessage, resources.getString("JFrameVirtualMedia_CLOSE_PROGRAM_REQUEST"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		}
		
		// JOptionPane's YES_OPTION and OK_OPTION share the value 0, so Yes counts as confirmed,
		// while No or closing the dialog does not.
		return nOption == JOptionPane.OK_OPTION;
	}

	/**
	 * Accepts a dropped file list and adds each .iso or .img file as an image drive. ISO files get
	 * type 5 and 2048-byte sectors; .img files get type 6 and 512-byte sectors. The sector count
	 * is the file length divided by the sector size, rounded down: a 734,003,200-byte ISO gives
	 * 358,400 sectors. The list shown is rebuilt by the local drive change listener.
	 */
	static void dropImageFiles(DropTargetDropEvent event, Component parent, LocalDrives localDrives, ResourceManager resources) {
		try {
			event.getCurrentDataFlavors();
			if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				event.acceptDrop(DnDConstants.ACTION_COPY);
				java.util.List fileList = (java.util.List) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
				// Completion is reported before any file is checked, so the drop counts as done
				// even if every file is later refused.
				event.dropComplete(true);

				// Files are handled in list order; a file with another suffix gets its own message
				// and the loop goes on.
				for (int ndx = 0, numInvalidFiles = 0; ndx < fileList.size(); ndx++) {
					String fileName = ((File) fileList.get(ndx)).getName().toLowerCase();
					if (fileName.endsWith(resources.getString("JFrameVirtualMedia_DOT_ISO"))
							|| fileName.endsWith(resources.getString("JFrameVirtualMedia_DOT_IMG"))) {
						// The outer suffix test ensures that one branch below sets the type, so -1
						// is never passed on.
						int imageType = -1, sectorSize = 512;
						if (fileName.endsWith(resources.getString("JFrameVirtualMedia_DOT_ISO"))) {
							// ISO image file
							imageType = 5;
							sectorSize = 2048;
						} else if (fileName.endsWith(resources.getString("JFrameVirtualMedia_DOT_IMG"))) {
							// floppy image file
							imageType = 6;
							sectorSize = 512;
						}

						try {
							File file = (File) fileList.get(ndx);
							// The duplicate test compares absolute paths. Both this refusal and an
							// add failure return at once, so later files in the list are not
							// added.
							if (!localDrives.isFileAlreadyInList(file.getAbsolutePath())) {
								// For example, a 1,474,560-byte .img file gives 1,474,560 / 512 =
								// 2,880 sectors.
								localDrives.addDriveFromImageFile(imageType, file.getAbsolutePath(), sectorSize,
										(int) (file.length() / sectorSize));
							} else {
								JOptionPane.showMessageDialog(parent,
										resources.getString("JFrameVirtualMedia_FILE_ALREADY_AVAILABLE_FOR_MAPPING"),
										resources.getString("JFrameVirtualMedia_FILE_NOT_ADDED"), JOptionPane.INFORMATION_MESSAGE);
								return;
							}
						} catch (ExceptionRequestFailed e)
						{
							JOptionPane.showMessageDialog(parent, resources.getString("JFrameVirtualMedia_UNKNOWN_FILE_TYPE"),
									resources.getString("JFrameVirtualMedia_CANNOT_ADD_IMAGE_FILE"), JOptionPane.ERROR_MESSAGE);
							return;
						}

					} else {
						Object[] objArgs = { fileName };
						String sMessage = MessageFormat.format(resources.getString("JFrameVirtualMedia_INVALID_FILE"), objArgs);

						JOptionPane.showMessageDialog(parent, sMessage, resources.getString("JFrameVirtualMedia_CANNOT_ADD_FILE"),
								JOptionPane.INFORMATION_MESSAGE);
					}
				}

				return;
			}
			// Reached only when the drop offers no file list.
			event.rejectDrop();
		} catch (java.io.IOException io) {
			// These failures are only printed; the user sees no message.
			io.printStackTrace();
		} catch (java.awt.datatransfer.UnsupportedFlavorException ufe) {
			ufe.printStackTrace();
		}
	}

	/**
	 * Asks first, then resets the USB connection of every remote drive; a failure is shown.
	 */
	static void resetUsb(Component parent, ApplianceSession session, ResourceManager resources) {
		int nYesOrNo = JOptionPane.showConfirmDialog(parent,
				resources.getString("JFrameVirtualMedia_RESETTING_USB_CONNECTION"),
				resources.getString("JFrameVirtualMedia_USB_RESET_SELECTED"), JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);

		// Only Yes sends the reset; No or closing the dialog does nothing.
		if (nYesOrNo == JOptionPane.YES_OPTION) {
			try {
				session.cmdUsbReset((short) -1);
			} catch (IOException ie) {
				Trace.logError("VirtualMedia", ie.getMessage(), ie);
				JOptionPane.showMessageDialog(parent,
						resources.getString("JFrameVirtualMedia_USB_RESET_FAILED"),
						resources.getString("JFrameVirtualMedia_OPERATION_FAILED"), JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	/**
	 * Shows the help page, which always comes from the same key. If the bundle fails to load,
	 * rbHelpMap stays null, and the second catch logs that as a browser failure.
	 */
	static void showHelp() {
		ResourceBundle rbHelpMap = null;

		try {
			Trace.logInfo("Help", "Loading Help.properties resource bundle");
			// The bundle is looked up on every call; the result is not kept.
			rbHelpMap = ResourceBundle.getBundle("com.valtarex.vm.Help");
			Trace.logInfo("Help", "Successfully loaded Help.properties");

		} catch (Exception e) {
			Trace.logError("Help", "FAILED TO LOAD com.valtarex.vm.Help");
		}

		try {
			String sPage = rbHelpMap.getString("IDH_HELP_CONTENTS_AND_INDEX");
			LaunchBrowserHelp.showPage(sPage);

		} catch (Exception ex) {
			Trace.logError("Help", "Failed to launch default browser", ex);
		}
	}

	static String timeFormat(int nSeconds, ResourceManager resources) {
		String sText = "";
		int hours;
		int seconds;
		int minutes;

		// For example, 3,725 seconds gives 1 hour with 125 seconds left, then 2 minutes and 5
		// seconds, so the text is 01, 02 and 05 joined by the localized separator.
		hours = nSeconds / 3600;
		seconds = nSeconds - hours * 3600;
		minutes = seconds / 60;
		seconds = seconds - minutes * 60;
		String separator = resources.getString("JFrameVirtualMedia_TIME_SEPARATOR");
		// Values under 10 get a leading zero; hours above 99 keep all their digits, so 360,000
		// seconds gives 100.
		sText += hours > 9 ? hours + "" : "0" + hours;
		sText += separator;
		sText += minutes > 9 ? minutes + "" : "0" + minutes;
		sText += separator;
		sText += seconds > 9 ? seconds + "" : "0" + seconds;

		return sText;
	}

	/**
	 * Lets the user pick an .iso or .img file and adds it as an image drive, with the same types
	 * and sector sizes as dropImageFiles, and the same rebuild of the list.
	 */
	static void addImageFile(Component parent, LocalDrives localDrives, ResourceManager resources, FileFilter filter) {
		boolean validImage = false;
		int imageType = -1, sectorSize = 512;
		File selectedFile = null;

		JFileChooser jfc = new JFileChooser();
		jfc.setFileFilter(filter);
		// The dialog has no parent window, and any answer other than Approve ends the method
		// silently.
		int retval = jfc.showOpenDialog(null);
		jfc.setAcceptAllFileFilterUsed(false);

		if (retval == JFileChooser.APPROVE_OPTION) {
			selectedFile = jfc.getSelectedFile();

			// The filter only shapes the listing; a typed name can fail it, so the suffix is
			// checked again here.
			if (selectedFile.getName().toLowerCase().endsWith(resources.getString("JFrameVirtualMedia_DOT_ISO"))) {
				// ISO image file
				imageType = 5;
				sectorSize = 2048;
				validImage = true;
			} else if (selectedFile.getName().toLowerCase().endsWith(resources.getString("JFrameVirtualMedia_DOT_IMG"))) {
				// floppy image file
				imageType = 6;
				sectorSize = 512;
				validImage = true;
			}

			if (!validImage) {
				JOptionPane.showMessageDialog(parent, resources.getString("JFrameVirtualMedia_UNKNOWN_FILE_TYPE"),
						resources.getString("JFrameVirtualMedia_CANNOT_ADD_IMAGE_FILE"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Check if the file is already in the drive list.
			// If yes, then do not proceed.
			if (localDrives.isFileAlreadyInList(selectedFile.getAbsolutePath())) {
				JOptionPane.showMessageDialog(parent, resources.getString("JFrameVirtualMedia_FILE_ALREADY_AVAILABLE_FOR_MAPPING"),
						resources.getString("JFrameVirtualMedia_FILE_NOT_ADDED"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			try {
				// An ExceptionRequestFailed from the add shows the same unknown-file-type message
				// as a bad suffix.
				localDrives.addDriveFromImageFile(imageType, selectedFile.getAbsolutePath(), sectorSize,
						(int) (selectedFile.length() / sectorSize));
			} catch (ExceptionRequestFailed e1)
			{
				JOptionPane.showMessageDialog(parent, resources.getString("JFrameVirtualMedia_UNKNOWN_FILE_TYPE"),
						resources.getString("JFrameVirtualMedia_CANNOT_ADD_IMAGE_FILE"), JOptionPane.ERROR_MESSAGE);
				return;
			}

		}
	}
}
