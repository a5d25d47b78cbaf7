/*
 * Drives VirtualMedia end to end against VirtualMediaServer on a loopback port. Each test launches
 * the application through main on its own thread and waits for its login status. It then maps
 * image files and checks what the server read, wrote, unmapped or was told, through the lines the
 * server prints and waitFor finds. Server commands inject reads, writes, ejects and disconnects
 * from the far side. The panel tests work JPanelVirtualMedia's tables, buttons and yes/no dialogs
 * on the event thread. After each test, the static instance and panel, the listener and every
 * window are cleared.
 */
package com.valtarex.vm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.stubs.VirtualMediaServer;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.CRC32;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The session started as the viewer starts it, against the virtual-media server stand-in. */
@Timeout(60)
class VirtualMediaTest {
	/**
	 * JUnit makes a new test instance for each test method by default, so each test gets a fresh
	 * Config and its printed lines.
	 */
	VirtualMediaServer.Config server = new VirtualMediaServer.Config();
	ServerSocket listener;

	@TempDir
	File dir;

	@BeforeEach
	void start() throws Exception {
		server.user = "admin";
		server.password = "secret";
		// Port 0 takes a free port; launch reads it back from listener for the path argument.
		listener = VirtualMediaServer.listen(0, server);
	}

	@AfterEach
	void stop() throws Exception {
		if (VirtualMedia.getExistingInstance() != null)
			VirtualMedia.getExistingInstance().shutdown();
		// Cleared so that panel() in the next test waits for that test's panel and does not return
		// this one.
		VirtualMedia.setMainPanelAsNull();
		listener.close();
		// disposed on the event thread without waiting: a dispose from this thread waits on the
		// event thread, which may be shutting down between two tests
		final Window[] windows = Window.getWindows();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (Window w : windows)
					w.dispose();
			}
		});
	}

	/** As Main.runVMApp launches it: on its own thread, after setParentFrame. */
	VirtualMedia launch(final String password) throws InterruptedException {
		// Remembered so the poll below can tell the new instance from one still held in the static
		// field.
		VirtualMedia before = VirtualMedia.getExistingInstance();
		VirtualMedia.setParentFrame(new JFrame());
		new Thread() {
			public void run() {
				VirtualMedia.main(new String[] { "title=\"Virtual Media Application", "user=admin", "password=" + password,
						"path=a:127.0.0.1,p:" + listener.getLocalPort() + ",s:Target", "id=Server1",
						"application_name=avworks", "removeImageButton=yes" });
			}
		}.start();
		// Polls up to 100 times at 100 ms, about ten seconds, for a new instance whose login
		// status is set; after that it returns null.
		for (int i = 0; i < 100; i++) {
			VirtualMedia vm = VirtualMedia.getExistingInstance();
			if (vm != before && vm.m_loginStatus != null)
				return vm;
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * Hex CRC-32 of a slice, compared with the checksum the server prints; crc(iso, 0, 40960)
	 * covers the first 20 blocks of 2048 bytes.
	 */
	static String crc(byte[] b, int off, int len) {
		CRC32 c = new CRC32();
		c.update(b, off, len);
		return Long.toHexString(c.getValue());
	}

	@Test
	void launchedAsMainLogsIn() throws Exception {
		VirtualMedia vm = launch("secret");
		assertTrue(vm.m_loginStatus.loggedIn);
		assertNotNull(server.waitFor("login of user 'admin' accepted", 5000));
		assertEquals("Target", vm.m_session.getPath().getServerName());
		// Every drive type that the server is configured with should appear as a remote drive.
		assertEquals(server.driveTypes.length, waitDrives(vm));
	}

	int waitDrives(VirtualMedia vm) throws InterruptedException {
		// Waits at most five seconds and returns the count even if initialization has not
		// finished, so a slow start shows up as a wrong count.
		for (int i = 0; i < 50 && !vm.m_session.hasSessionBeenInitialized(); i++)
			Thread.sleep(100);
		return vm.m_session.getNumberRemoteDrives();
	}

	@Test
	void wrongPasswordFailsTheLogin() throws Exception {
		VirtualMedia vm = launch("wrong");
		assertFalse(vm.m_loginStatus.loggedIn);
		// The status code must be 1, and the session must not be left running.
		assertEquals(1, vm.m_loginStatus.code);
		assertFalse(vm.m_session.isSessionRunning());
		assertNotNull(server.waitFor("login of user 'admin' refused", 5000));
	}

	@Test
	void isoMappedReadOnlyIsReadWithItsOwnBytes() throws Exception {
		byte[] iso = new byte[40 * 2048];
		// A seeded Random gives the same bytes on every run, so a checksum mismatch can be
		// reproduced.
		new Random(7).nextBytes(iso);
		File file = new File(dir, "disk.iso");
		Files.write(file.toPath(), iso);

		VirtualMedia vm = launch("secret");
		waitDrives(vm);
		LocalDrive drive = addImage(vm, file, 5, 2048);
		// true maps the drive read-only, and it takes remote slot 0.
		assertTrue(vm.m_session.mapDrive(drive.getDriveNumber(), true));
		assertEquals(0, drive.getMapping());

		// After the map, the server reads blocks 0-19: 20 · 2048 = 40960 bytes.
		assertNotNull(server.waitFor("read disk 0 done: blocks 0-19, 40960 bytes, crc32 " + crc(iso, 0, 40960), 5000));
		// Reads 3 blocks from block 37, the last three of the 40 blocks: offset 37 · 2048 = 75776,
		// 6144 bytes.
		server.command("read 0 37 3");
		assertNotNull(server.waitFor("blocks 37-39 (6144 bytes) crc32 " + crc(iso, 37 * 2048, 6144), 5000));
		// The counter sums both reads: 40960 + 6144 = 47104.
		assertEquals(40960 + 6144, vm.m_session.getBytesRead(0));

		// a write to it is refused, and the file stays as it was
		server.command("write 0 1 changed");
		// The refused write shows as client status 3 for disk 0.
		assertNotNull(server.waitFor("client status disk 0: 3", 5000));
		vm.m_session.unmapDrive(drive.getDriveNumber());
		assertNotNull(server.waitFor("unmap disk 0", 5000));
		assertFalse(drive.isMapped());
		RandomAccessFile f = new RandomAccessFile(file, "r");
		byte[] now = new byte[iso.length];
		f.readFully(now);
		f.close();
		// Equal CRCs over the whole file show that the refused write left every byte as it was.
		assertEquals(crc(iso, 0, iso.length), crc(now, 0, now.length));
	}

	LocalDrive addImage(VirtualMedia vm, File file, int type, int blockSize) throws Exception {
		vm.m_localDrives.addDriveFromImageFile(type, file.getPath(), blockSize, (int) (file.length() / blockSize));
		return vm.m_localDrives.getLocalDriveByIndex(vm.m_localDrives.getNumberLocalDrives() - 1);
	}

	@Test
	void imgMappedReadWriteIsChangedByAWrite() throws Exception {
		byte[] img = new byte[2880 * 512];
		new Random(9).nextBytes(img);
		File file = new File(dir, "floppy.img");
		Files.write(file.toPath(), img);

		VirtualMedia vm = launch("secret");
		waitDrives(vm);
		// 2880 blocks of 512 bytes, the count that the map line reports.
		LocalDrive drive = addImage(vm, file, 6, 512);
		assertTrue(vm.m_session.mapDrive(drive.getDriveNumber(), false));
		assertNotNull(server.waitFor("map disk 1: 2880 blocks of 512 bytes, read-write", 5000));
		// Here the first read of 20 blocks is 20 · 512 = 10240 bytes.
		assertNotNull(server.waitFor("read disk 1 done: blocks 0-19, 10240 bytes, crc32 " + crc(img, 0, 10240), 5000));

		// Block 2 starts at byte 2 · 512 = 1024 of the file.
		server.command("write 1 2 written-by-the-appliance");
		assertNotNull(server.waitFor("client status disk 1: 0", 5000));
		byte[] now = Files.readAllBytes(file.toPath());
		assertEquals("written-by-the-appliance", new String(now, 1024, 24, "US-ASCII"));
		// A zero right after the 24 characters shows that the block was written whole, not only
		// the text.
		assertEquals(0, now[1024 + 24]);
		// Blocks 0 and 1 are unchanged, so the write landed at the right offset.
		assertEquals(crc(img, 0, 1024), crc(now, 0, 1024));
		// A whole 512-byte block is counted, though the text is 24 bytes.
		assertEquals(512, vm.m_session.getBytesWritten(1));
	}

	@Test
	void ejectUnmapsAndDisconnectEndsTheSession() throws Exception {
		File file = new File(dir, "disk.iso");
		Files.write(file.toPath(), new byte[4 * 2048]);
		VirtualMedia vm = launch("secret");
		waitDrives(vm);
		LocalDrive drive = addImage(vm, file, 5, 2048);
		assertTrue(vm.m_session.mapDrive(drive.getDriveNumber(), true));

		server.command("eject 0");
		assertNotNull(server.waitFor("unmap disk 0", 5000));
		// The unmap reaches the client after the server prints it, so isMapped is polled.
		for (int i = 0; i < 50 && drive.isMapped(); i++)
			Thread.sleep(100);
		assertFalse(drive.isMapped());

		// Mapped again so that the disconnect has a mapped drive to release.
		assertTrue(vm.m_session.mapDrive(drive.getDriveNumber(), true));
		server.command("disconnect 1");
		// the session tells of it in a message that a thread of its own shows and stop() closes; one that showed
		// only in the next test would hold that test's dialogs open
		boolean told = false;
		// The sleep is in the loop update, so it also runs once after the dialog is found; the
		// loop gives up after about five seconds.
		for (int i = 0; i < 50 && !told; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				told |= w instanceof JDialog && w.isShowing();
		assertTrue(told);
		for (int i = 0; i < 50 && vm.m_session.isSessionRunning(); i++)
			Thread.sleep(100);
		assertFalse(vm.m_session.isSessionRunning());
		// Ending the session also leaves the drive unmapped.
		assertFalse(drive.isMapped());
	}

	/** The panel the viewer's tab shows, once it is ready. */
	JPanelVirtualMedia panel() throws InterruptedException {
		// Waits up to five seconds for the panel that the launch sets; it may still return null.
		for (int i = 0; i < 50 && VirtualMedia.getMainPanel() == null; i++)
			Thread.sleep(100);
		return (JPanelVirtualMedia) VirtualMedia.getMainPanel();
	}

	/** Answers the next yes/no dialog with the option. */
	static void answer(final int option) {
		// Runs on its own thread because the dialog is modal: the click that opens it inside
		// invokeAndWait blocks until a value is set.
		new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				for (Window w : Window.getWindows()) {
					// A JOptionPane dialog holds the pane as the first component of its content
					// pane.
					Component c = w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
							? ((JDialog) w).getContentPane().getComponent(0) : null;
					if (c instanceof JOptionPane && ((JOptionPane) c).getOptionType() == JOptionPane.YES_NO_OPTION) {
						// as in Viewer.answer: the value set after the tree lock is free follows the shown event that clears it
						synchronized (c.getTreeLock()) {
						}
						// Setting the pane's value closes its dialog and ends the modal wait of
						// the click.
						SwingUtilities.invokeLater(() -> ((JOptionPane) c).setValue(option));
						// Answers one dialog and stops; if none shows within about ten seconds, it
						// ends without answering.
						return;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}).start();
	}

	@Test
	void panelMapsWithTheMapBoxCountsInDetailsAndUnmapsAfterAsking() throws Exception {
		byte[] iso = new byte[30 * 2048];
		new Random(5).nextBytes(iso);
		File file = new File(dir, "panel.iso");
		Files.write(file.toPath(), iso);
		VirtualMedia vm = launch("secret");
		JPanelVirtualMedia panel = panel();
		vm.m_localDrives.addDriveFromImageFile(5, file.getPath(), 2048, 30);
		// Waits for the events queued before it, so the client table shows the new drive before
		// its model is read.
		SwingUtilities.invokeAndWait(() -> {});
		TableModel client = panel.clientTable.getModel();
		// The image just added is the last row.
		int row = client.getRowCount() - 1;
		// Setting column 0 to true through the model maps the drive, as ticking its box would.
		SwingUtilities.invokeAndWait(() -> client.setValueAt(Boolean.TRUE, row, 0));
		assertEquals(Boolean.TRUE, client.getValueAt(row, 0));
		assertNotNull(server.waitFor("read disk 0 done: blocks 0-19, 40960 bytes, crc32 " + crc(iso, 0, 40960), 5000));

		TableModel details = panel.detailsTable.getModel();
		assertEquals(file.getPath(), details.getValueAt(0, 1));
		// Column 1 holds the path and column 2 the bytes read so far, as a string.
		assertEquals("40960", details.getValueAt(0, 2));

		// Started before the click, because the click blocks until the dialog is answered.
		answer(JOptionPane.YES_OPTION);
		SwingUtilities.invokeAndWait(() -> client.setValueAt(Boolean.FALSE, row, 0));
		assertNotNull(server.waitFor("unmap disk 0", 5000));
		assertEquals(Boolean.FALSE, client.getValueAt(row, 0));
	}

	@Test
	void panelExitWithAMappedDriveAsksFirst() throws Exception {
		File file = new File(dir, "exit.iso");
		Files.write(file.toPath(), new byte[2048]);
		VirtualMedia vm = launch("secret");
		JPanelVirtualMedia panel = panel();
		assertTrue(vm.m_session.mapDrive(addImage(vm, file, 5, 2048).getDriveNumber(), true));

		// NO keeps the session running; YES on the second click ends it, hides the panel and
		// unmaps the drive.
		answer(JOptionPane.NO_OPTION);
		SwingUtilities.invokeAndWait(() -> panel.exitButton.doClick());
		assertTrue(vm.m_session.isSessionRunning());
		answer(JOptionPane.YES_OPTION);
		SwingUtilities.invokeAndWait(() -> panel.exitButton.doClick());
		assertFalse(vm.m_session.isSessionRunning());
		assertFalse(panel.isVisible());
		assertNotNull(server.waitFor("unmap disk 0", 5000));
	}

	@Test
	void panelReservesAndResetsUsbOnTheStandIn() throws Exception {
		launch("secret");
		JPanelVirtualMedia panel = panel();
		// The reserve box is polled until it becomes enabled, up to five seconds, before the
		// click.
		for (int i = 0; i < 50 && !panel.reserveCheckBox.isEnabled(); i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> panel.reserveCheckBox.doClick());
		assertNotNull(server.waitFor("KVM reserve on", 5000));
		for (int i = 0; i < 50 && !panel.lockLabel.isVisible(); i++)
			Thread.sleep(100);
		assertTrue(panel.lockLabel.isVisible());

		// The USB reset asks first; answered YES, it reaches the server as disk -1.
		answer(JOptionPane.YES_OPTION);
		SwingUtilities.invokeAndWait(() -> panel.usbResetButton.doClick());
		assertNotNull(server.waitFor("USB reset disk -1", 5000));
	}
}
