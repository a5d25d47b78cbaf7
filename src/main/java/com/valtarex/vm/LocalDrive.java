/*
 * Holds one local drive's identity, type code, mapping slot, geometry and read/write state, and
 * probes the drive through a native library picked per operating system. The constructors set
 * read-only from the no-media-check flag and type codes 2 and 5, and the second constructor also
 * test-opens type 6 for writing. Later calls refresh that state: checkMedia works out media
 * presence and writability again, the capacity queries fill block count and size, and getCHS
 * passes the current block count to a boot sector reader, so a capacity query should come first.
 * CD capacity and TOC reads run on a worker thread and are waited on through NativeHelper.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.OS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class LocalDrive {
	/**
	 * Set in the constructors for Windows, Linux or Solaris; on any other system it stays null.
	 */
	InterfaceNativeLibrary m_nativeLibrary;

	private int m_nDriveNumber;

	private String m_szName;

	private String m_szDescription;

	private int m_nType;

	/**
	 * -1 means unmapped, and isMapped treats any value of 0 or more as mapped; its accessors go
	 * through syncObject.
	 */
	private int m_nMapping;

	private int m_nBlockSize;

	private long m_nNumberOfBlocks;

	private long m_nCylinders;

	private int m_nHeads;

	private int m_nSectors;

	private boolean m_bReadOnly;

	private boolean m_bUseRead10;

	/**
	 * Result of the latest write probe, kept apart from m_bReadOnly; checkMedia updates only this
	 * flag.
	 */
	private boolean m_isWriteable;

	private boolean m_hasMedia;

	private boolean m_unmapFromGUI;

	/**
	 * Lock used for m_nMapping and for reading m_nType; other fields are read and written without
	 * it.
	 */
	private Object syncObject = new Object();

	public int getDriveNumber() {
		return m_nDriveNumber;
	}

	public String getName() {
		return m_szName;
	}

	public String getDescription() {
		return m_szDescription;
	}

	public int getType() {
		synchronized(syncObject) {
			return m_nType;
		}
	}

	public boolean isReadOnly() {
		return m_bReadOnly;
	}

	public boolean isWriteable() {
		return m_isWriteable;
	}

	public void setWriteable(boolean writeable) {
		m_isWriteable = writeable;
        Trace.logInfo("LocalDrive", "setWriteable to " + m_isWriteable);
	}

	public boolean hasMedia() {
		return m_hasMedia;
	}

	public void setHasMedia(boolean hasMedia) {
		m_hasMedia = hasMedia;
        Trace.logInfo("LocalDrive", "setHasMedia to " + m_hasMedia);
	}

	public void setUnmapFromGUI(boolean unmapFromGUI) {
        Trace.logInfo("LocalDrive", "setUnmapFromGUI to " + m_unmapFromGUI);
		m_unmapFromGUI = unmapFromGUI;
	}

	public boolean getUnmapFromGUI() {
		return m_unmapFromGUI;
	}

	/**
	 * Types 2 and 5 are forced read-only whatever the argument, which matches the constructors.
	 */
	public void setReadOnly(boolean readOnly) {
		if (m_nType == 2 || m_nType == 5) {
			m_bReadOnly = true;
		} else {
			m_bReadOnly = readOnly;
		}
        Trace.logInfo("LocalDrive", "setReadOnly to " + m_bReadOnly);
	}

	public int getMapping() {
		synchronized(syncObject) {
			return m_nMapping;
		}
	}

	public void setMapping(int mapping) {
		synchronized(syncObject) {
			m_nMapping = mapping;
		}
	}

	public boolean isMapped() {
		synchronized(syncObject) {
			return (m_nMapping >= 0);
		}
	}

	/**
	 * Types 5 and 6 count as image or ISO files; type 5 is also always read-only.
	 */
	public boolean isImgOrIsoFile() {
		return (m_nType == 5 || m_nType == 6);
	}

	public int getBlockSize() {
		return m_nBlockSize;
	}

	public void setBlockSize(int blockSize) {
		m_nBlockSize = blockSize;
	}

	public long getNumberOfBlocks() {
		return m_nNumberOfBlocks;
	}

	public long getNumberOfCylinders() {
		return m_nCylinders;
	}

	public int getNumberOfHeads() {
		return m_nHeads;
	}

	public int getNumberOfSectors() {
		return m_nSectors;
	}

	public void setUseRead10(boolean read10) {
		m_bUseRead10 = read10;
	}

	public boolean getUseRead10() {
		return m_bUseRead10;
	}

	/**
	 * Builds a drive without size information: block size and count start at zero and no write
	 * probe is made, so m_isWriteable just mirrors the read-only decision.
	 */
	public LocalDrive(int nNumber, String szName, String szDescription, int nType, boolean bNoMediaCheck) {
		Trace.logInfo("LocalDrive", " CONSTRUCT[1] " + szName);
		if(OS.isWindows()){
			m_nativeLibrary = new avmWinLibrary();
		}else if(OS.isLinux()){
			m_nativeLibrary = new avmLinuxLibrary();
		}else if(OS.isSolaris()){
			m_nativeLibrary = new avmLinuxLibrary();
		}
		m_nDriveNumber = nNumber;
		m_szName = szName;
		m_szDescription = szDescription;
		m_nType = nType;

		m_nMapping = -1;
		m_nBlockSize = 0;
		m_nNumberOfBlocks = 0L;
		m_bUseRead10 = false;
		m_unmapFromGUI = false;
		// Example: type 3 with bNoMediaCheck false gives read-only false and writeable true, while
		// type 5 gives read-only true whatever the flag.
		if ((bNoMediaCheck == true) || (nType == 2) || (nType == 5)) {
			m_bReadOnly = true;
		} else {
			m_bReadOnly = false;
		}
		m_isWriteable = !m_bReadOnly;
		m_hasMedia = true;
        Trace.logInfo("LocalDrive", " Construct complete: read: " + m_bReadOnly + " write: " + m_isWriteable);

	}

	/**
	 * Like the first constructor but also takes block size and count; unless bNoMediaCheck is set,
	 * it probes a type 6 drive by opening it for write.
	 */
	public LocalDrive(int nNumber, String szName, String szDescription, int nType, int nBlockSize, long nNumberOfBlocks,
			boolean bNoMediaCheck) {
		Trace.logInfo("LocalDrive", " CONSTRUCT[2] " + szName);
		if(OS.isWindows()){
			m_nativeLibrary = new avmWinLibrary();
		}else if(OS.isLinux()){
			m_nativeLibrary = new avmLinuxLibrary();
		}else if(OS.isSolaris()){
			m_nativeLibrary = new avmLinuxLibrary();
		}
		m_nDriveNumber = nNumber;
		m_szName = szName;
		m_szDescription = szDescription;
		m_nType = nType;

		m_nMapping = -1;
		m_nBlockSize = nBlockSize;
		m_nNumberOfBlocks = nNumberOfBlocks;
		m_bUseRead10 = false;
		if ((bNoMediaCheck == true) || (nType == 2) || (nType == 5)) {
			m_bReadOnly = true;
		} else {
			m_bReadOnly = false;
		}
		m_isWriteable = !m_bReadOnly;
		m_hasMedia = true;
		// With no media check the drive stays read-only and the type 6 write probe is skipped.
		if (bNoMediaCheck)
			return;

		// probe whether the drive can be opened for writing
		if (m_nType == 6) {
			m_isWriteable = true;
			m_bReadOnly = false;
			// The flags are set to writeable before the try, so if openDrive throws, the drive is
			// left writeable; only a -1 handle turns it read-only.
			try {
				int handle = m_nativeLibrary.openDrive(m_szName, true, true);
				if (handle == -1) {
					m_isWriteable = false;
					m_bReadOnly = true;
				} else {
					m_nativeLibrary.closeDrive(handle, false);
				}
			} catch (Exception e) { /* can ignore */
			}
		}
        Trace.logInfo("LocalDrive", " Construct complete: read: " + m_bReadOnly + " write: " + m_isWriteable);
	}

	// Get information about disk in drive: number of cylinders, heads, and
	// sectors.
	public void queryCHS(int nFd) throws Exception {
		getCHS(nFd);
	}

	/**
	 * Passes the current block count in a one-element array so BootSector.getCHS can replace it,
	 * then reads cylinders, heads and sectors from the three-element result in that order.
	 */
	private void getCHS(int nFd) throws Exception {
		int[] anCHS = new int[3];
		long[] numBlks = new long[1];
		int i = 0; // index for anCHS
		int nCylinders = 0;
		numBlks[0] = m_nNumberOfBlocks;
		Trace.logInfo("LocalDrive", " size(blocks)" + m_nNumberOfBlocks);

		BootSector bs = new BootSector(nFd, m_nType);
		bs.load();
		bs.getCHS(numBlks, anCHS);
		m_nNumberOfBlocks = numBlks[0];
		nCylinders = anCHS[i++];
		m_nHeads = anCHS[i++];
		m_nSectors = anCHS[i++];
		if (m_nHeads == 0 || m_nSectors == 0) {
			m_nCylinders = nCylinders;
		} else {
			// Example: 1,032,192 blocks with 16 heads and 63 sectors gives 1,032,192 / 16 / 63 =
			// 1024 cylinders.
			m_nCylinders = m_nNumberOfBlocks / m_nHeads / m_nSectors;
		}
		if (m_nCylinders < nCylinders) {
			m_nCylinders = nCylinders; // never report fewer cylinders than the boot sector
		}
		// beyond 1024 cylinders * 255 heads * 63 sectors use a fixed geometry
		if (m_nNumberOfBlocks > ((1024 * 63) * 255))
		{
			// The threshold is 1024 * 63 * 255 = 16,450,560 blocks; above it the geometry is fixed
			// at 16838/16/63, whatever the boot sector reported.
			m_nCylinders = 16838; // hard-coded number;
			m_nHeads = 16;
			m_nSectors = 63;
		}
		Trace.logInfo("LocalDrive", " CHS parameters (drive) (" + m_nCylinders + "/" + m_nHeads + "/" + m_nSectors
				+ ").");
	}

	/**
	 * A native return of 1 means success, and the array then holds the block count followed by the
	 * block size; any other result leaves the stored size unchanged.
	 */
	public boolean queryFloppyCapacity() throws ExceptionRequestFailed {
		int[] anResult = new int[2];
		if (m_nativeLibrary.getFloppyCapacity(m_szName, anResult) == 1) {
			m_nNumberOfBlocks = (long) anResult[0];
			m_nBlockSize = anResult[1];
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only types 1 and 2 ask the native layer whether media is still present; other types are
	 * assumed present. m_isWriteable is cleared first and set again only by a successful probe, so
	 * absent media, types 2 and 5, and a thrown failure all leave it false. m_bReadOnly is not
	 * touched here.
	 */
	void checkMedia() {
		m_hasMedia = true; // assume it's mounted
		if (m_nType == 2 || m_nType == 1) {
			try {
				m_hasMedia = m_nativeLibrary.storageCheckVerify(m_szName); // determine if it's still there
			} catch (ExceptionRequestFailed e) {
				// on failure treat the media as absent
				m_hasMedia = false;
			}
		}
		// Default answer if read-only/media gone.
		m_isWriteable = false;
		if (m_hasMedia == false) {
			return;
		}
		if (m_nType == 2 || m_nType == 5) {
			return;
		}

		int handle = -1;
		try {
			// Types 1 and 3 are opened without write access and asked isFloppyWritable; type 6
			// counts as writeable when a write open returns a handle other than -1.
			if (m_nType == 1 || m_nType == 3) {
				handle = m_nativeLibrary.openDrive(m_szName, false, false);
				m_isWriteable = m_nativeLibrary.isFloppyWritable(m_szName, handle);
                Trace.logInfo("LocalDrive::CheckMedia", "isFloppy writeable: " + m_isWriteable);
				m_nativeLibrary.closeDrive(handle, false);
			} else if (m_nType == 6) {
				// try to open file for write access
				handle = m_nativeLibrary.openDrive(m_szName, true, false);
				if (handle != -1)
					m_isWriteable = true;
				m_nativeLibrary.closeDrive(handle, false);
			}
		} catch (ExceptionRequestFailed e) {
		}
        Trace.logInfo("LocalDrive::CheckMedia", "read: " + m_bReadOnly + " write: " + m_isWriteable);
	}

	/**
	 * Runs the native capacity call through QueryCdCapacity, which throws if the call fails or
	 * never returns; a result of 1 is success.
	 */
	public boolean queryCdCapacity() throws ExceptionRequestFailed {
		int[] anResult = new int[2];
		if (new QueryCdCapacity().queryCdCapacity(m_szName, anResult) == 1) {
			m_nNumberOfBlocks = (long) anResult[0];
			// Example: a native count of 1000 becomes 1001 on Windows and stays 1000 on other
			// systems.
			if (OS.isWindows()) {
				// one extra block on Windows
				m_nNumberOfBlocks++;
			}
			m_nBlockSize = anResult[1];
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads into an 804-byte buffer, then copies only the reported length into a new array; a
	 * negative length gives null.
	 */
	public byte[] getCdToc() throws ExceptionRequestFailed {
		byte[] aTmpToc = new byte[804];
		int nTocLength = new GetCdToc().getCdToc(m_szName, aTmpToc);

		if (nTocLength >= 0) {
			byte[] aToc = new byte[nTocLength];
			System.arraycopy(aTmpToc, 0, aToc, 0, nTocLength);
			return aToc;
		} else {
			return null;
		}
	}


	// returns a fixed TOC for image files
	public byte[] getCdTocFromImage() throws ExceptionRequestFailed {
		// The same 20 bytes are returned on every call, whatever image is mapped.
		byte[] nTmpToc =
		{ 0x0, 0x12, 0x1, 0x1, 0x0, 0x14, 0x01, 0x0, 0x0, 0x0, 0x2, 0x0, 0x0, 0x14, (byte) 0xAA, 0x0, 0x0, 0x4a,
				0x0c, 0x3c };

		return nTmpToc;
	}

	public void setNumberOfBlocks(int nBlocks) {
		m_nNumberOfBlocks = nBlocks;
	}

	/**
	 * On Linux only, scans /etc/mtab for a line that starts with the drive name; on other systems,
	 * or when the file cannot be read, the answer is false.
	 */
	boolean isMounted() {
		boolean mounted = false;
		if(OS.isLinux()){
			try{
				File f = new File("/etc/mtab");
				FileReader fr = new FileReader(f);
				BufferedReader br = new BufferedReader(fr);

				while(br != null){
					String s = br.readLine();

					if (s == null){
						break;
					}

					if(s.startsWith(m_szName)){
						mounted = true;
						break;
					}
				}
				fr.close();

			}
			catch(Exception e){}
		}
		return mounted;
	}

	/**
	 * Runs the native TOC read on a new thread and waits for it through NativeHelper. The worker
	 * stores either the length plus m_bReturnedFromMethod or m_exception, and the calling thread
	 * rethrows the exception.
	 */
	private class GetCdToc extends NativeHelper {
		String m_szName;
		byte[] m_abTocData;
		int m_nTocLength = -1;

		private int getCdToc(String szName, byte[] abTocData) throws ExceptionRequestFailed {
			m_szName = szName;
			m_abTocData = abTocData;
			new Thread(new Runnable() {
				public void run() {
					try {
						m_nTocLength = m_nativeLibrary.getCdToc(m_szName, m_abTocData);
						m_bReturnedFromMethod = true;
					} catch (ExceptionRequestFailed e) {
						m_exception = e;
					}
				}
			}).start();

			// 500 rounds of 20 ms give the 10-second limit.
			nLoopCnt = 50 * 10; // 10 seconds
			nMillis = 20;
			waitForNativeMethod();

			if (m_exception != null) {
				throw m_exception;
			}

			// No exception and no return flag means the wait ran out while the native call was
			// still running.
			if (!m_bReturnedFromMethod) {
				throw new ExceptionRequestFailed("Never returned from getCdCapacity native method");
			}

			return m_nTocLength;
		}
	}

	/**
	 * Same threaded pattern as GetCdToc, used for the capacity call; the caller's array is filled
	 * by the worker thread.
	 */
	private class QueryCdCapacity extends NativeHelper {
		String m_szName;

		int[] m_anCapacity;

		int m_nResult = -1;

		private int queryCdCapacity(String szName, int[] anCapacity) throws ExceptionRequestFailed {
			m_szName = szName;
			m_anCapacity = anCapacity;
			new Thread(new Runnable() {
				public void run() {
					try {
						m_nResult = m_nativeLibrary.getCdCapacity(m_szName, m_anCapacity);
						m_bReturnedFromMethod = true;
					} catch (ExceptionRequestFailed e) {
						m_exception = e;
					}
				}
			}).start();

			nLoopCnt = 50 * 10; // 10 seconds
			nMillis = 20;
			waitForNativeMethod();

			if (m_exception != null) {
				throw m_exception;
			}

			if (!m_bReturnedFromMethod) {
				throw new ExceptionRequestFailed("Never returned from getCdCapacity native method");
			}

			return m_nResult;
		}
	}
}
