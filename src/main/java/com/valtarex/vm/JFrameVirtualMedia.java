/*
 * Shows a Swing window listing the client machine's local drives and image files in one table,
 * plus a collapsible details table of remote mappings once init attaches an ApplianceSession. The
 * constructor builds the layout through jbInit and installs the client table model and renderers;
 * init then wires the session, registers this frame for disk-mapping and local-drive callbacks,
 * builds the details model and starts an update thread. The mapping, drive-change and lock-state
 * callbacks post their table and label changes through SwingUtilities.invokeLater. Closing,
 * dropped files, adding images, USB reset, help and time formatting go to static helpers on
 * JPanelVirtualMedia, which share this frame's localDrives list and resource manager.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.InterfaceWindowManager;
import com.valtarex.lib.gui.LaunchBrowserHelp;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class JFrameVirtualMedia extends JFrame
		implements InterfaceDiskMappingListener, DropTargetListener, InterfaceFrameVM, InterfaceLocalDriveChangeListener, InterfaceWindowManager {
	/**
	 * Localized strings looked up by key for every label, button text and the title suffix; the
	 * same manager is passed to the JPanelVirtualMedia helpers so their dialogs read from the same
	 * bundle.
	 */
	final static ResourceManager resources = ResourceManager.getManager("com.valtarex.vm.Res");
	// The class the check box icons load from, and two flags that stay false.
	static Class iconClass;
	static boolean H = false;
	static boolean flag = false;
	/**
	 * Null until init runs; closeWindow, the window-closing handler, actionPerformedReserve and
	 * actionPerformedUsbReset all read it.
	 */
	ApplianceSession session = null;
	/**
	 * Shared list of client drives; setReadOnly treats a client table row index as an index into
	 * this list, and listenerDiskMapping turns a local drive back into a row through
	 * getIndexOfLocalDrive.
	 */
	LocalDrives localDrives;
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
	JLabel lockLabel = new JLabel();
	GridBagLayout usbLayout = new GridBagLayout();
	GridBagLayout buttonLayout = new GridBagLayout();
	GridBagLayout topLayout = new GridBagLayout();
	GridBagLayout contentLayout = new GridBagLayout();
	JCheckBox reserveCheckBox = new JCheckBox();
	/**
	 * True while the details section is expanded; only actionPerformedDetails flips it, and
	 * Shift+Tab in the client table reads it to choose the focus target.
	 */
	boolean detailsShown = false;
	/**
	 * When null or empty, jbInit leaves the help button out of the button panel.
	 */
	String helpTopic = "";

	public JFrameVirtualMedia(LocalDrives localDrives, boolean lock, String helpTopic) {
		// Both the frame and the client table accept drops, each reporting to drop below, so a
		// file released over the table is handled the same as one released elsewhere on the
		// window.
		new DropTarget(this, this);
		new DropTarget(clientTable, this);
		this.localDrives = localDrives;
		setIconImage(Icons.getImageIcon(4).getImage());
		lockLabel.setVisible(lock);
		// Stored before jbInit runs, because jbInit reads helpTopic to decide whether the help
		// button is added.
		this.helpTopic = helpTopic;
		try {
			jbInit();
			// The getColumn lookups below find columns by the identifiers "Text", "Map" and
			// "ReadOnly"; JTable throws IllegalArgumentException if this model produces no column
			// with one of those names.
			JFrameVirtualMedia$TableModelClient model = new JFrameVirtualMedia$TableModelClient(this);
			// Columns must be auto-created here so the named columns exist; the drive-change
			// refreshes later switch this off so the renderers and widths set below survive a
			// model swap.
			clientTable.setAutoCreateColumnsFromModel(true);
			// With auto-resize off the fixed widths of 400, 50 and 70 pixels are kept rather than
			// stretched to the viewport.
			clientTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			clientTable.getTableHeader().setReorderingAllowed(false);
			clientTable.getTableHeader().setResizingAllowed(true);
			clientTable.setModel(model);
			clientTable.setShowHorizontalLines(false);
			clientTable.setShowVerticalLines(false);
			clientTable.setOpaque(true);

			// setup table cell renderer for clientTable
			JFrameVirtualMedia$TableCellRendererClient cellRendererClient = new JFrameVirtualMedia$TableCellRendererClient(this);
			clientTable.getColumn("Text").setCellRenderer(cellRendererClient);
			clientTable.getColumn("Text").setMinWidth(400);
			clientTable.getColumn("Text").setWidth(400);
			clientTable.getColumn("Map").setCellRenderer(cellRendererClient);
			clientTable.getColumn("Map").setMinWidth(50);
			clientTable.getColumn("Map").setWidth(50);
			clientTable.getColumn("ReadOnly").setCellRenderer(cellRendererClient);
			clientTable.getColumn("ReadOnly").setMinWidth(70);
			clientTable.getColumn("ReadOnly").setWidth(70);

			// setup table header renderer for clientTable
			JFrameVirtualMedia$TableHeaderRendererClient headerRendererClient = new JFrameVirtualMedia$TableHeaderRendererClient(this);
			clientTable.getColumn("Map").setHeaderRenderer(headerRendererClient);
			clientTable.getColumn("ReadOnly").setHeaderRenderer(headerRendererClient);
			clientTable.getColumn("Text").setHeaderRenderer(headerRendererClient);

			clientTable.setRowHeight(25);
			clientTable.setSelectionBackground(Color.blue);
			clientTable.setBackground(Color.white);
			clientScrollPane.getViewport().setBackground(Color.white);
			clientTable.setVisible(true);

			detailsTable.setAutoCreateColumnsFromModel(true);
			detailsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			detailsTable.getTableHeader().setReorderingAllowed(false);
			detailsTable.getTableHeader().setResizingAllowed(true);
			detailsTable.setShowHorizontalLines(false);
			detailsTable.setShowVerticalLines(false);
			detailsTable.setBackground(Color.white);
			detailsTable.setOpaque(true);
			detailsTable.setMinimumSize(new Dimension(400, 100));
			detailsScrollPane.getViewport().setBackground(Color.white);
			// Packs while the details section is still hidden by jbInit, so the first window size
			// covers only the client view and buttons.
			pack();

			// The frame never closes by itself; the window listener below closes it only after the
			// user confirms.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

			// Tab and arrow handling is replaced so focus moves to the buttons instead of JTable's
			// default cell-to-cell traversal.
			detailsTable.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					this_DetailskeyPressed(e);
				}
			});

			clientTable.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					this_ClientkeyPressed(e);
				}
			});

			// Gaining focus raises the frame and makes it visible again.
			this.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					toFront();
					show();
				}

				public void focusLost(FocusEvent e) {
				}
			});

			// Both the title-bar close and the exit button reach this handler, because the button
			// dispatches a WINDOW_CLOSING event instead of disposing directly.
			this.addWindowListener(new WindowAdapter() {

				public void windowClosing(WindowEvent e) {
					// session is set only by init; a frame without one just closes.
					if(didUserConfirmOnClose()) {
						if (session != null)
							session.terminate();
						setVisible(false);
						dispose();
					}
				}
			});

		} catch (Exception e) {
			// A failure anywhere in setup is printed and not rethrown, so the constructor still
			// returns a frame.
			e.printStackTrace();
		}
	}

	/**
	 * Tab leaves the table: plain Tab moves forward to the exit button; Shift+Tab moves back to
	 * the last visible control, the USB reset button when details are open, otherwise the details
	 * button. The modifier test is an equality, so Ctrl+Shift+Tab (SHIFT_DOWN_MASK plus
	 * CTRL_DOWN_MASK) does not match and goes forward to exit.
	 */
	void this_ClientkeyPressed(KeyEvent e) {
		if (e.getKeyChar() == '\t') {
			e.consume();
			if (e.getModifiersEx() == InputEvent.SHIFT_DOWN_MASK) {
				if (detailsShown) {
					usbResetButton.requestFocus();
				} else {
					detailsButton.requestFocus();
				}
			} else {
				exitButton.requestFocus();
			}
		}
		// Consuming Right and Enter keeps JTable from moving the cell selection right or down.
		if (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_ENTER) {
			e.consume();
		}

	}

	/**
	 * Same scheme for the details table: Shift+Tab goes back to the details button, plain Tab
	 * forward to the USB reset button.
	 */
	void this_DetailskeyPressed(KeyEvent e) {
		if (e.getKeyChar() == '\t') {
			e.consume();
			if (e.getModifiersEx() == InputEvent.SHIFT_DOWN_MASK) {
				detailsButton.requestFocus();
			} else {
				usbResetButton.requestFocus();
			}
		}
		if (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_ENTER) {
			e.consume();
		}
	}

	/**
	 * Ignores the requested size and answers with the current one; the frame sizes itself only
	 * through pack.
	 */
	public Dimension inquireNewSize(Dimension dimSize) {
		return getSize();
	}

	/**
	 * The rectangle is ignored; the frame is not resizable and takes its size from pack.
	 */
	public void setNewSize(Rectangle rcWindow) {
	}

	/**
	 * Returns true once the user confirmed and the session is terminated and the frame disposed;
	 * false means the user declined and the window stays open.
	 */
	public boolean closeWindow() {
    Trace.logInfo("VirtualMedia", "JFrameVirtualMedia.closeWindow");

		if(didUserConfirmOnClose()) {
      Trace.logInfo("VirtualMedia", "JFrameVirtualMedia.closeWindow user confirmed to close");

			session.terminate();
			this.setVisible(false);
			this.dispose();
			
			return true;
		}

    Trace.logInfo("VirtualMedia", "JFrameVirtualMedia.closeWindow user rejected close");

		return false;
	}
	
	/**
	 * With no mapped drives no dialog appears and the result is true.
	 */
	boolean didUserConfirmOnClose() {
		return JPanelVirtualMedia.didUserConfirmOnClose(this, localDrives, resources);
	}

	/**
	 * All checks and the accept or reject decision for the dropped data happen in the helper; the
	 * four drag callbacks below do nothing, so a drag is never refused before the drop.
	 */
	public void drop(DropTargetDropEvent event) {
		JPanelVirtualMedia.dropImageFiles(event, this, localDrives, resources);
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
	 * Must run before closeWindow or a refresh, because it sets session, which closeWindow, the
	 * details model and the update thread all use. Building the details model blocks
	 * until the session reports itself initialized.
	 */
	public void init(ApplianceSession sess) {

		// Assigned first, because the details model built below and the update thread both read
		// session from this frame.
		session = sess;
		session.setParent(this);
    Trace.logInfo("VirtualMedia", "JFrameVirtualMedia.init registering listeners");

		session.registerDiskMappingListener(this);
		session.registerLocalDriveChangeListener(this);
		// The title is the server name followed by a localized suffix; it is set before
		// registerWindow, which is passed getTitle().
		setTitle(session.getPath().getServerName() + resources.getString("JFrameVirtualMedia_VIRTUAL_MEDIA_SESSION"));
		session.getIFaceViewer().registerWindow(this, getTitle(), 9);
		JFrameVirtualMedia$TableModelDetails model = new JFrameVirtualMedia$TableModelDetails(this);

		detailsTable.setModel(model);
		JFrameVirtualMedia$TableCellRendererDetails cellRendererDetails = new JFrameVirtualMedia$TableCellRendererDetails(this);
		// As with the client table, these getColumn calls rely on the details model naming its
		// columns with exactly these identifiers.
		detailsTable.getColumn("TargetDrive").setCellRenderer(cellRendererDetails);
		detailsTable.getColumn("TargetDrive").setMinWidth(100);
		detailsTable.getColumn("TargetDrive").setWidth(100);
		detailsTable.getColumn("MappedTo").setCellRenderer(cellRendererDetails);
		detailsTable.getColumn("MappedTo").setMinWidth(150);
		detailsTable.getColumn("MappedTo").setWidth(150);
		detailsTable.getColumn("ReadBytes").setCellRenderer(cellRendererDetails);
		detailsTable.getColumn("ReadBytes").setMinWidth(75);
		detailsTable.getColumn("ReadBytes").setWidth(75);
		detailsTable.getColumn("WriteBytes").setCellRenderer(cellRendererDetails);
		detailsTable.getColumn("WriteBytes").setMinWidth(75);
		detailsTable.getColumn("WriteBytes").setWidth(75);
		detailsTable.getColumn("Duration").setCellRenderer(cellRendererDetails);
		detailsTable.getColumn("Duration").setMinWidth(75);
		detailsTable.getColumn("Duration").setWidth(75);

		JFrameVirtualMedia$TableHeaderRendererDetails headerRendererDetails = new JFrameVirtualMedia$TableHeaderRendererDetails(this);
		detailsTable.getColumn("TargetDrive").setHeaderRenderer(headerRendererDetails);
		detailsTable.getColumn("MappedTo").setHeaderRenderer(headerRendererDetails);
		detailsTable.getColumn("ReadBytes").setHeaderRenderer(headerRendererDetails);
		detailsTable.getColumn("WriteBytes").setHeaderRenderer(headerRendererDetails);
		detailsTable.getColumn("Duration").setHeaderRenderer(headerRendererDetails);

		detailsTable.setRowHeight(25);
		detailsTable.setSelectionBackground(Color.blue);
		detailsTable.setBackground(Color.white);
		detailsTable.setVisible(true);

		// Started last, once the details table has its model, renderers and widths.
		JFrameVirtualMedia$ThreadUpdate threadUpdate = new JFrameVirtualMedia$ThreadUpdate(this);
		threadUpdate.start();

	}

	/**
	 * The row to uncheck is worked out on the calling thread before posting: for an unmapping it
	 * is the index of the local drive that held nRemoteDrive, otherwise -1. Example: remote drive
	 * 2 released by the local drive at index 3 gives nRow 3, so the posted task updates details
	 * row 2 and unchecks client row 3; a new mapping gives -1 and only the details row changes.
	 */
	public void listenerDiskMapping(final int nRemoteDrive, int nDriveNumber, final boolean bMapped) {

    Trace.logInfo("VirtualMedia", "JFrameVirtualMedia.listenerDiskMapping nRemoteDrive=" + nRemoteDrive + " bMapped=" + bMapped);

		final int nRow;
		if (bMapped) {
			nRow = -1;
		} else {
			LocalDrive localDrive = localDrives.getRemoteDriveToLocalDriveMapping(nRemoteDrive);
			if (localDrive != null) {
				nRow = localDrives.getIndexOfLocalDrive(localDrive);

        Trace.logInfo("VirtualMedia", "JFrameVirtualMedia.listenerDiskMapping nRow=" + nRow);
			} else {
				nRow = -1;
          Trace.logInfo("VirtualMedia", "JFrameVirtualMedia.listenerDiskMapping localDrive == null");
			}
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrameVirtualMedia$TableModelDetails tableModel = (JFrameVirtualMedia$TableModelDetails) (detailsTable.getModel());
        Trace.logInfo("VirtualMedia", "JFrameVirtualMedia.listenerDiskMapping.run nRemoteDrive=" + nRemoteDrive + " bMapped=" + bMapped);

				// The details row is updated for mappings and unmappings alike; only an unmapping
				// with a known local drive also touches the client table.
				tableModel.setRow(nRemoteDrive, bMapped);
				if (nRow >= 0) {
					JFrameVirtualMedia$TableModelClient clientModel = (JFrameVirtualMedia$TableModelClient) (clientTable.getModel());
					clientModel.uncheckMappedDrive(nRow);
				}
			}
		});
	}

	/**
	 * Each drive change rebuilds the client model from scratch on the event thread; the removed
	 * and changed callbacks below do the same.
	 */
	public void listenerLocalDriveAdded() {
		Trace.logInfo("VirtualMedia", "JFrameVirtualMedia.listenerLocalDriveAdded");
    
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Turned off so setModel keeps the existing TableColumn objects with their
				// renderers, header renderers and widths; left on, the structure change would
				// rebuild plain default columns.
				clientTable.setAutoCreateColumnsFromModel(false);
				JFrameVirtualMedia$TableModelClient model = new JFrameVirtualMedia$TableModelClient(JFrameVirtualMedia.this);
				clientTable.setModel(model);
			}
		});
	}

	public void listenerLocalDriveRemoved() {
		Trace.logInfo("VirtualMedia", "JFrameVirtualMedia.listenerLocalDriveRemoved");
    SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				clientTable.setAutoCreateColumnsFromModel(false);
				JFrameVirtualMedia$TableModelClient model = new JFrameVirtualMedia$TableModelClient(JFrameVirtualMedia.this);
				clientTable.setModel(model);
			}
		});
	}

	public void listenerLocalDriveChanged() {
		Trace.logInfo("VirtualMedia", "JFrameVirtualMedia.listenerLocalDriveChanged");
    SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				clientTable.setAutoCreateColumnsFromModel(false);
				JFrameVirtualMedia$TableModelClient model = new JFrameVirtualMedia$TableModelClient(JFrameVirtualMedia.this);
				clientTable.setModel(model);
			}
		});
	}

	/**
	 * This overload does nothing; the no-argument listenerLocalDriveRemoved carries out the
	 * refresh.
	 */
	public void listenerLocalDriveRemoved(int nDriveNumber, boolean bMapped) {
		// Stub function
	}

	/**
	 * Walks the client rows, fetching the local drive at the same index; the first drive whose
	 * number matches gets column 1 set to true and the scan stops. Example: drive number 5 at
	 * index 2 leads to setValueAt(TRUE, 2, 1). Null entries are skipped, and with no match nothing
	 * changes.
	 */
	public void setReadOnly(int nDriveNumber) {
		JFrameVirtualMedia$TableModelClient clientModel = (JFrameVirtualMedia$TableModelClient) (clientTable.getModel());
		for (int ndx = 0, nRows = clientModel.getRowCount(); ndx < nRows; ndx++) {
			LocalDrive localDrive = localDrives.getLocalDriveByIndex(ndx);
			if (localDrive != null) {
				if (localDrive.getDriveNumber() == nDriveNumber) {
					clientModel.setValueAt(new Boolean(true), ndx, 1);
					break;
				}
			}
		}
	}

	/**
	 * jbInit starts the check box disabled, so it stays unusable until this is called with true.
	 */
	public void setReserveEnabled(boolean enabled) {
		reserveCheckBox.setEnabled(enabled);
	}

	/**
	 * The visibility change and the pack that resizes the frame around the shown or hidden lock
	 * icon are posted to the event thread; isLocked is final so the task can capture it.
	 */
	public void setLockState(final boolean isLocked) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				lockLabel.setVisible(isLocked);
				pack();
			}
		});
	}

	/**
	 * Builds a fixed-size layout in the top panel: row 0 holds the client label and lock icon, row
	 * 1 the client table beside the button column, row 2 the details label, row 3 the details
	 * table beside the USB panel. Rows 2 and 3 start hidden and are revealed by
	 * actionPerformedDetails.
	 */
	private void jbInit() throws Exception {
		setResizable(false);
		topPanel.setLayout(topLayout);
		buttonPanel.setLayout(buttonLayout);
		usbPanel.setLayout(usbLayout);
		clientViewLabel.setText(resources.getString("JFrameVirtualMedia_CLIENT_VIEW"));
		detailsLabel.setText(resources.getString("JFrameVirtualMedia_DETAILS"));

		exitButton.setText(resources.getString("JFrameVirtualMedia_EXIT"));
		// The exit button dispatches a WINDOW_CLOSING event, so it gets the same confirmation as
		// the title-bar close.
		exitButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFrameVirtualMedia.this.dispatchEvent(new WindowEvent(JFrameVirtualMedia.this, WindowEvent.WINDOW_CLOSING));
			}
		});

		// lock icon
		lockLabel.setIcon(Icons.getIcon(6));
		lockLabel.setToolTipText(resources.getString("JFrameVirtualMedia_LOCKED"));

		addImageButton.setText(resources.getString("JFrameVirtualMedia_ADD_IMAGE"));
		addImageButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionPerformedAddImage(e);
			}
		});

		helpButton.setText(resources.getString("JFrameVirtualMedia_HELP"));
		helpButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Help_ActionListener(e);
			}
		});

		detailsButton.setText(resources.getString("JFrameVirtualMedia_DETAILS"));
		detailsButton.setHorizontalTextPosition(SwingConstants.LEFT);
		// If the arrow image cannot be loaded the error is logged and the button keeps only its
		// text.
		try {
			detailsButton.setIcon(new ImageIcon(JFrameVirtualMedia.class.getResource("images/dnarrow.gif")));
		} catch (Exception e) {
			Trace.logError("VirtualMedia", e.getMessage(), e);
		}

		reserveCheckBox.setEnabled(false);

		detailsButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionPerformedDetails();
			}
		});
		reserveCheckBox.setText(resources.getString("JFrameVirtualMedia_RESERVE"));
		reserveCheckBox.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				actionPerformedReserve();
			}
		});

		usbResetButton.setText(resources.getString("JFrameVirtualMedia_USB_RESET"));
		usbResetButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionPerformedUsbReset();
			}
		});
		getContentPane().setLayout(contentLayout);
		// Negative internal padding on the scroll panes (for example -66 by -300 on the client
		// pane) subtracts from their preferred size, which bounds how large pack makes the window.
		getContentPane().add(topPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, -1));

		topPanel.add(clientScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 19, 6, 0), -66, -300));
		topPanel.add(clientViewLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(12, 19, 0, 295), 38, 1));
		topPanel.add(lockLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 9, 0, 0), 10, 1));
		topPanel.add(buttonPanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 12), 0, 0));

		clientScrollPane.getViewport().add(clientTable, null);
		detailsScrollPane.getViewport().add(detailsTable, null);
		buttonPanel.add(exitButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(4, 6, 0, 2), 45, 0));
		buttonPanel.add(addImageButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(6, 6, 0, 2), 21, 0));
		// With no topic the help button is never added; GridBagLayout gives the empty row 3 no
		// height, so the details button sits directly under the add-image button.
		if (helpTopic != null && helpTopic.length() > 0) {
			buttonPanel.add(helpButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(6, 6, 0, 2), 41, 0));
		}
		buttonPanel.add(detailsButton, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(6, 6, 19, 2), 13, 0));

		// default to hide details
		detailsScrollPane.setVisible(false);
		detailsLabel.setVisible(false);
		usbPanel.setVisible(false);
		usbResetButton.setVisible(false);
		reserveCheckBox.setVisible(false);
		topPanel.add(detailsScrollPane, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 19, 18, 0), -66, -317));
		topPanel.add(detailsLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(11, 19, 0, 316), 40, 1));
		topPanel.add(usbPanel, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));
		usbPanel.add(usbResetButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(24, 6, 0, 2), 23, 0));
		usbPanel.add(reserveCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(10, 6, 8, 2), 7, 0));

	}

	/**
	 * Toggles the five detail components together, swaps the arrow icon (down when collapsed, up
	 * when expanded) and repacks, because the frame is not resizable and only pack changes its
	 * size. The flag is updated after the repack.
	 */
	void actionPerformedDetails() {
		if (detailsShown) {
			detailsScrollPane.setVisible(false);
			detailsLabel.setVisible(false);
			usbPanel.setVisible(false);
			usbResetButton.setVisible(false);
			reserveCheckBox.setVisible(false);
			try {
				detailsButton.setIcon(new ImageIcon(JFrameVirtualMedia.class.getResource("images/dnarrow.gif")));
			} catch (Exception e1) {
				Trace.logError("VirtualMedia", e1.getMessage(), e1);
			}
			pack();
			detailsShown = false;
		} else {
			detailsScrollPane.setVisible(true);
			detailsLabel.setVisible(true);
			usbPanel.setVisible(true);
			usbResetButton.setVisible(true);
			reserveCheckBox.setVisible(true);
			try {
				detailsButton.setIcon(new ImageIcon(JFrameVirtualMedia.class.getResource("images/uparrow.gif")));
			} catch (Exception e1) {
				Trace.logError("VirtualMedia", e1.getMessage(), e1);
			}
			pack();
			detailsShown = true;
		}
	}

	/**
	 * Sends the check box's current selection to the session; any exception is logged and reported
	 * in an information dialog.
	 */
	void actionPerformedReserve() {
		try {
			session.cmdReserveKVM(reserveCheckBox.isSelected());
		} catch (Exception cre) {
			Trace.logError("VirtualMedia", cre.getMessage(), cre);
			JOptionPane.showMessageDialog(JFrameVirtualMedia.this, "Reserve KVM failed",
					"Reserve KVM Failed", JOptionPane.INFORMATION_MESSAGE);
			
		}
	}

	void actionPerformedUsbReset() {
		JPanelVirtualMedia.resetUsb(this, session, resources);
	}

	/**
	 * The topic passed to the constructor only decides whether the button is shown.
	 */
	void Help_ActionListener(ActionEvent parm1) {
		JPanelVirtualMedia.showHelp();
	}

	/**
	 * Returns null when loading throws, after logging the failure under its own trace category.
	 */
	private ImageIcon loadIcon(String iconLocation) {
		ImageIcon imageRet = null;
		URL urlImage = null;
		try {

			urlImage = JFrameVirtualMedia.class.getResource(iconLocation);
			imageRet = new ImageIcon(urlImage);
			if (imageRet == null) {
				Trace.logError("VirtualMediaTrace", "Failed to load icon " + iconLocation);
			}
		} catch (Exception e) {
			Trace.logError("VirtualMediaTrace", "Failed to load icon " + iconLocation, e);
		}

		return imageRet;
	}

	/**
	 * Formatting of a duration in seconds is delegated, using this frame's bundle for the unit
	 * text.
	 */
	String timeFormat(int nSeconds) {
		return JPanelVirtualMedia.timeFormat(nSeconds, resources);
	}

	void actionPerformedAddImage(ActionEvent e) {
		// A new ISO file filter is built on each click and passed with the shared drive list to
		// the helper.
		JPanelVirtualMedia.addImageFile(this, localDrives, resources, new JFrameVirtualMedia$FileFilterISO(this));
	}

	public static boolean ready = false;

	/**
	 * Loads a class by name and turns a ClassNotFoundException into NoClassDefFoundError, which is
	 * unchecked, so callers need no throws clause.
	 */
	static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Standalone start: if the system look and feel cannot be set it returns without showing
	 * anything. The frame gets a fresh LocalDrives(false), no lock icon and a null help topic, so
	 * there is no help button; init is never called, so there is no details model and closing only
	 * asks for confirmation.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			return;
		}

		try {
			new JFrameVirtualMedia(new LocalDrives(false), false, null).setVisible(true);
		} catch (Exception e2) {
			System.out.println(e2.getMessage());
		}

	}

	/**
	 * Forwards key presses to this_DetailskeyPressed, the same behavior as the anonymous key
	 * listener installed in the constructor.
	 */
	static class DetailsTableKeyAdapter extends KeyAdapter {
		private final JFrameVirtualMedia media;

		DetailsTableKeyAdapter(JFrameVirtualMedia media) {
			super();
			this.media = media;
		}

		public void keyPressed(KeyEvent e) {
			this.media.this_DetailskeyPressed(e);
		}
	}

	/**
	 * Forwards key presses to this_ClientkeyPressed, matching the constructor's anonymous listener
	 * on the client table.
	 */
	static class ClientTableKeyAdapter extends KeyAdapter {
		private final JFrameVirtualMedia media;

		ClientTableKeyAdapter(JFrameVirtualMedia media) {
			super();
			this.media = media;
		}

		public void keyPressed(KeyEvent e) {
			this.media.this_ClientkeyPressed(e);
		}
	}

	/**
	 * Enter (key char '\n') is consumed and treated like a click, dispatching WINDOW_CLOSING so
	 * the confirmation path runs.
	 */
	static class ExitButtonKeyAdapter extends KeyAdapter {
		private final JFrameVirtualMedia media;

		ExitButtonKeyAdapter(JFrameVirtualMedia media) {
			super();
			this.media = media;
		}

		public void keyPressed(KeyEvent e) {
			if (e.getKeyChar() == '\n') {
				e.consume();
				this.media.dispatchEvent(new WindowEvent(this.media, WindowEvent.WINDOW_CLOSING));
			}

		}
	}

	/**
	 * Passing a null event is harmless because actionPerformedAddImage never reads its argument.
	 */
	static class AddImageButtonKeyAdapter extends KeyAdapter {
		private final JFrameVirtualMedia media;

		AddImageButtonKeyAdapter(JFrameVirtualMedia media) {
			super();
			this.media = media;
		}

		public void keyPressed(KeyEvent e) {
			if (e.getKeyChar() == '\n') {
				e.consume();
				this.media.actionPerformedAddImage(null);
			}

		}
	}

	/**
	 * Help_ActionListener ignores its parameter, so calling it with null behaves like a click.
	 */
	static class HelpButtonKeyAdapter extends KeyAdapter {
		private final JFrameVirtualMedia media;

		HelpButtonKeyAdapter(JFrameVirtualMedia media) {
			super();
			this.media = media;
		}

		public void keyPressed(KeyEvent e) {
			if (e.getKeyChar() == '\n') {
				e.consume();
				this.media.Help_ActionListener(null);
			}

		}
	}

	/**
	 * Enter toggles the details section just as a click on the details button does.
	 */
	static class DetailsButtonKeyAdapter extends KeyAdapter {
		private final JFrameVirtualMedia media;

		DetailsButtonKeyAdapter(JFrameVirtualMedia media) {
			super();
			this.media = media;
		}

		public void keyPressed(KeyEvent e) {
			if (e.getKeyChar() == '\n') {
				e.consume();
				this.media.actionPerformedDetails();
			}

		}
	}

	/**
	 * Enter runs the USB reset, the same as the button's action listener.
	 */
	static class UsbResetButtonKeyAdapter extends KeyAdapter {
		private final JFrameVirtualMedia media;

		UsbResetButtonKeyAdapter(JFrameVirtualMedia media) {
			super();
			this.media = media;
		}

		public void keyPressed(KeyEvent e) {
			if (e.getKeyChar() == '\n') {
				e.consume();
				this.media.actionPerformedUsbReset();
			}

		}
	}

	/**
	 * Enter flips the check box first and then sends its new state, the same order as a mouse
	 * click, where the selection changes before the action fires. Example: unchecked box plus
	 * Enter gives setSelected(true), then cmdReserveKVM(true).
	 */
	static class ReserveCheckBoxKeyAdapter extends KeyAdapter {
		private final JFrameVirtualMedia media;

		ReserveCheckBoxKeyAdapter(JFrameVirtualMedia media) {
			super();
			this.media = media;
		}

		public void keyPressed(KeyEvent e) {
			if (e.getKeyChar() == '\n') {
				e.consume();
				if (this.media.reserveCheckBox.isSelected()) {
					this.media.reserveCheckBox.setSelected(false);
				} else {
					this.media.reserveCheckBox.setSelected(true);
				}

				this.media.actionPerformedReserve();
			}

		}
	}

	/**
	 * Raises and shows the frame on focus gain, as the anonymous focus listener in the constructor
	 * does.
	 */
	static class FrameFocusListener implements FocusListener {
		private final JFrameVirtualMedia media;

		FrameFocusListener(JFrameVirtualMedia media) {
			this.media = media;
		}

		public void focusGained(FocusEvent e) {
			this.media.toFront();
			this.media.show();
		}

		public void focusLost(FocusEvent e) {
		}
	}

	/**
	 * Unlike the constructor's handler, this calls terminate on session directly, so it expects
	 * init to have run first.
	 */
	static class FrameWindowAdapter extends WindowAdapter {
		private final JFrameVirtualMedia media;

		FrameWindowAdapter(JFrameVirtualMedia media) {
			super();
			this.media = media;
		}

		public void windowClosing(WindowEvent e) {
			if (this.media.didUserConfirmOnClose()) {
				this.media.session.terminate();
				this.media.setVisible(false);
				this.media.dispose();
			}

		}
	}

	/**
	 * The added, removed and changed tasks are identical: each rebuilds the client model while
	 * keeping the configured columns.
	 */
	static class LocalDriveAddedUpdate implements Runnable {
		private final JFrameVirtualMedia media;

		LocalDriveAddedUpdate(JFrameVirtualMedia media) {
			this.media = media;
		}

		public void run() {
			this.media.clientTable.setAutoCreateColumnsFromModel(false);
			JFrameVirtualMedia$TableModelClient tableModelClient = new JFrameVirtualMedia$TableModelClient(this.media);
			this.media.clientTable.setModel(tableModelClient);
		}
	}

	static class LocalDriveRemovedUpdate implements Runnable {
		private final JFrameVirtualMedia media;

		LocalDriveRemovedUpdate(JFrameVirtualMedia media) {
			this.media = media;
		}

		public void run() {
			this.media.clientTable.setAutoCreateColumnsFromModel(false);
			JFrameVirtualMedia$TableModelClient tableModelClient = new JFrameVirtualMedia$TableModelClient(this.media);
			this.media.clientTable.setModel(tableModelClient);
		}
	}

	static class LocalDriveChangedUpdate implements Runnable {
		private final JFrameVirtualMedia media;

		LocalDriveChangedUpdate(JFrameVirtualMedia media) {
			this.media = media;
		}

		public void run() {
			this.media.clientTable.setAutoCreateColumnsFromModel(false);
			JFrameVirtualMedia$TableModelClient tableModelClient = new JFrameVirtualMedia$TableModelClient(this.media);
			this.media.clientTable.setModel(tableModelClient);
		}
	}

	/**
	 * Applies the captured lock visibility and repacks, as the task posted by setLockState does.
	 */
	static class LockStateUpdate implements Runnable {
		private final JFrameVirtualMedia media;
		private final boolean visible;

		LockStateUpdate(JFrameVirtualMedia media, boolean visible) {
			this.media = media;
			this.visible = visible;
		}

		public void run() {
			this.media.lockLabel.setVisible(this.visible);
			this.media.pack();
		}
	}

	/**
	 * Closes through a WINDOW_CLOSING event, matching the anonymous exit listener in jbInit.
	 */
	static class ExitButtonListener implements ActionListener {
		private final JFrameVirtualMedia media;

		ExitButtonListener(JFrameVirtualMedia media) {
			this.media = media;
		}

		public void actionPerformed(ActionEvent e) {
			this.media.dispatchEvent(new WindowEvent(this.media, WindowEvent.WINDOW_CLOSING));
		}
	}

	static class AddImageButtonListener implements ActionListener {
		private final JFrameVirtualMedia media;

		AddImageButtonListener(JFrameVirtualMedia media) {
			this.media = media;
		}

		public void actionPerformed(ActionEvent e) {
			this.media.actionPerformedAddImage(e);
		}
	}

	static class HelpButtonListener implements ActionListener {
		private final JFrameVirtualMedia media;

		HelpButtonListener(JFrameVirtualMedia media) {
			this.media = media;
		}

		public void actionPerformed(ActionEvent e) {
			this.media.Help_ActionListener(e);
		}
	}

	static class DetailsButtonListener implements ActionListener {
		private final JFrameVirtualMedia media;

		DetailsButtonListener(JFrameVirtualMedia media) {
			this.media = media;
		}

		public void actionPerformed(ActionEvent e) {
			this.media.actionPerformedDetails();
		}
	}

	/**
	 * Sends the check box's current selection, the same as the anonymous reserve listener in
	 * jbInit.
	 */
	static class ReserveCheckBoxListener implements ActionListener {
		private final JFrameVirtualMedia media;

		ReserveCheckBoxListener(JFrameVirtualMedia media) {
			this.media = media;
		}

		public void actionPerformed(ActionEvent e) {
			this.media.actionPerformedReserve();
		}
	}

	static class UsbResetButtonListener implements ActionListener {
		private final JFrameVirtualMedia media;

		UsbResetButtonListener(JFrameVirtualMedia media) {
			this.media = media;
		}

		public void actionPerformed(ActionEvent e) {
			this.media.actionPerformedUsbReset();
		}
	}
}
