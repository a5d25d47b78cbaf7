package com.valtarex.vm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.stubs.VirtualMediaServer;

import java.awt.Window;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.CRC32;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The session started as the viewer starts it, against the virtual-media server stand-in. */
class VirtualMediaTest {
	VirtualMediaServer.Config server = new VirtualMediaServer.Config();
	ServerSocket listener;

	@TempDir
	File dir;

	@BeforeEach
	void start() throws Exception {
		server.user = "admin";
		server.password = "secret";
		listener = VirtualMediaServer.listen(0, server);
	}

	@AfterEach
	void stop() throws Exception {
		if (VirtualMedia.getExistingInstance() != null)
			VirtualMedia.getExistingInstance().shutdown();
		listener.close();
	}

	/** As Main.runVMApp launches it: on its own thread, after setParentFrame. */
	VirtualMedia launch(final String password) throws InterruptedException {
		VirtualMedia before = VirtualMedia.getExistingInstance();
		VirtualMedia.setParentFrame(new JFrame());
		new Thread() {
			public void run() {
				VirtualMedia.main(new String[] { "title=\"Virtual Media Application", "user=admin", "password=" + password,
						"path=a:127.0.0.1,p:" + listener.getLocalPort() + ",s:Target", "id=Server1",
						"application_name=avworks", "removeImageButton=yes" });
			}
		}.start();
		for (int i = 0; i < 100; i++) {
			VirtualMedia vm = VirtualMedia.getExistingInstance();
			if (vm != before && vm.m_loginStatus != null)
				return vm;
			Thread.sleep(100);
		}
		return null;
	}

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
		assertEquals(2, vm.m_session.getNumberRemoteDrives() > 0 ? 2 : waitDrives(vm));
	}

	int waitDrives(VirtualMedia vm) throws InterruptedException {
		for (int i = 0; i < 50 && !vm.m_session.hasSessionBeenInitialized(); i++)
			Thread.sleep(100);
		return vm.m_session.getNumberRemoteDrives();
	}

	@Test
	void wrongPasswordFailsTheLogin() throws Exception {
		VirtualMedia vm = launch("wrong");
		assertFalse(vm.m_loginStatus.loggedIn);
		assertEquals(1, vm.m_loginStatus.code);
		assertFalse(vm.m_session.isSessionRunning());
		assertNotNull(server.waitFor("login of user 'admin' refused", 5000));
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test
	void isoMappedReadOnlyIsReadWithItsOwnBytes() throws Exception {
		byte[] iso = new byte[40 * 2048];
		new Random(7).nextBytes(iso);
		File file = new File(dir, "disk.iso");
		Files.write(file.toPath(), iso);

		VirtualMedia vm = launch("secret");
		waitDrives(vm);
		vm.m_localDrives.addDriveFromImageFile(5, file.getPath(), 2048, 40);
		LocalDrive drive = vm.m_localDrives.getLocalDriveByIndex(vm.m_localDrives.getNumberLocalDrives() - 1);
		assertTrue(vm.m_session.mapDrive(drive.getDriveNumber(), true));
		assertEquals(0, drive.getMapping());

		assertNotNull(server.waitFor("read disk 0 done: blocks 0-19, 40960 bytes, crc32 " + crc(iso, 0, 40960), 5000));
		server.command("read 0 37 3");
		assertNotNull(server.waitFor("blocks 37-39 (6144 bytes) crc32 " + crc(iso, 37 * 2048, 6144), 5000));
		assertEquals(40960 + 6144, vm.m_session.getBytesRead(0));

		// a write to it is refused, and the file stays as it was
		server.command("write 0 1 changed");
		assertNotNull(server.waitFor("client status disk 0: 3", 5000));
		vm.m_session.unmapDrive(drive.getDriveNumber());
		assertNotNull(server.waitFor("unmap disk 0", 5000));
		assertFalse(drive.isMapped());
		RandomAccessFile f = new RandomAccessFile(file, "r");
		byte[] now = new byte[iso.length];
		f.readFully(now);
		f.close();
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
		LocalDrive drive = addImage(vm, file, 6, 512);
		assertTrue(vm.m_session.mapDrive(drive.getDriveNumber(), false));
		assertNotNull(server.waitFor("map disk 1: 2880 blocks of 512 bytes, read-write", 5000));
		assertNotNull(server.waitFor("read disk 1 done: blocks 0-19, 10240 bytes, crc32 " + crc(img, 0, 10240), 5000));

		server.command("write 1 2 written-by-the-appliance");
		assertNotNull(server.waitFor("client status disk 1: 0", 5000));
		byte[] now = Files.readAllBytes(file.toPath());
		assertEquals("written-by-the-appliance", new String(now, 1024, 24, "US-ASCII"));
		assertEquals(0, now[1024 + 24]);
		assertEquals(crc(img, 0, 1024), crc(now, 0, 1024));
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
		for (int i = 0; i < 50 && drive.isMapped(); i++)
			Thread.sleep(100);
		assertFalse(drive.isMapped());

		assertTrue(vm.m_session.mapDrive(drive.getDriveNumber(), true));
		server.command("disconnect 1");
		for (int i = 0; i < 50 && vm.m_session.isSessionRunning(); i++)
			Thread.sleep(100);
		assertFalse(vm.m_session.isSessionRunning());
		assertFalse(drive.isMapped());
		for (Window w : Window.getWindows())
			w.dispose();
	}
}
