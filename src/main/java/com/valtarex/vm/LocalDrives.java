package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.OS;

import java.io.File;
import java.util.Vector;

/**
 * The local drives that can be mapped: the CD, floppy and removable drives the native library
 * finds, plus the ISO and IMG files added. Each drive holds its own mapping to a remote drive.
 * The native library reports each drive's type as its number: 1 floppy, 2 CD, 3 removable.
 */
public class LocalDrives {
	static final String TRACE_CONTEXT = "LocalDrives";

	static final int MAX_DRIVES = 20;

	private static InterfaceNativeLibrary m_nativeLibrary;

	private Vector<LocalDrive> m_drives = new Vector<LocalDrive>();

	private Vector<InterfaceLocalDriveChangeListener> m_listeners = new Vector<InterfaceLocalDriveChangeListener>();

	private boolean m_bReadOnly;

	private int m_nNextDriveNumber = 0;

	/**
	 * The library of this platform, the same one LocalDrive chooses; null on any other platform.
	 */
	public static synchronized InterfaceNativeLibrary getNativeLibrary() {
		if (m_nativeLibrary == null) {
			if (OS.isWindows()) {
				m_nativeLibrary = new avmWinLibrary();
			} else if (OS.isLinux() || OS.isSolaris()) {
				m_nativeLibrary = new avmLinuxLibrary();
			}
		}
		return m_nativeLibrary;
	}

	/**
	 * Loads the native library and lists the drives it finds. Without the library the list
	 * starts empty and only image files can be added.
	 * 
	 * @param bReadOnly
	 *            every drive and image is then read-only
	 */
	public LocalDrives(boolean bReadOnly) {
		m_bReadOnly = bReadOnly;
		try {
			if (getNativeLibrary() == null) {
				throw new ExceptionRequestFailed("No native library for this platform");
			}
			getNativeLibrary().initLib();
		} catch (ExceptionRequestFailed e) {
			Trace.logError(TRACE_CONTEXT, "Native library not available: " + e.getMessage());
			return;
		}
		findDriveChanges(bReadOnly);
	}

	public boolean getReadOnly() {
		return m_bReadOnly;
	}

	public void registerLocalDriveChangeListener(InterfaceLocalDriveChangeListener listener) {
		m_listeners.add(listener);
	}

	public int getNumberLocalDrives() {
		return m_drives.size();
	}

	/**
	 * @return the drive at this place in the list, or null past its end
	 */
	public LocalDrive getLocalDriveByIndex(int nIndex) {
		try {
			return m_drives.get(nIndex);
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * @return the drive with this drive number, or null if none has it
	 */
	public LocalDrive getLocalDrive(int nDriveNumber) {
		synchronized (m_drives) {
			for (LocalDrive drive : m_drives) {
				if (drive.getDriveNumber() == nDriveNumber) {
					return drive;
				}
			}
		}
		return null;
	}

	public int getIndexOfLocalDrive(LocalDrive drive) {
		return m_drives.indexOf(drive);
	}

	/**
	 * @return the local drive mapped to this remote drive, or null if none is
	 */
	public LocalDrive getRemoteDriveToLocalDriveMapping(int nRemoteDrive) {
		synchronized (m_drives) {
			for (LocalDrive drive : m_drives) {
				if (drive.getMapping() == nRemoteDrive) {
					return drive;
				}
			}
		}
		return null;
	}

	public int getNumberOfMappedDrives() {
		int nMapped = 0;
		synchronized (m_drives) {
			for (LocalDrive drive : m_drives) {
				if (drive.isMapped()) {
					nMapped++;
				}
			}
		}
		return nMapped;
	}

	public boolean isFileAlreadyInList(String szPath) {
		synchronized (m_drives) {
			for (LocalDrive drive : m_drives) {
				if (drive.isImgOrIsoFile() && drive.getName().equals(szPath)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adds an image file as a drive: type 5 an ISO image of 2048-byte sectors, type 6 an IMG
	 * image of 512-byte sectors.
	 * 
	 * @throws ExceptionRequestFailed
	 *             for any other type, or a file already in the list
	 */
	public void addDriveFromImageFile(int nType, String szPath, int nSectorSize, int nBlocks)
			throws ExceptionRequestFailed {
		if (nType != 5 && nType != 6) {
			throw new ExceptionRequestFailed("Unknown image type " + nType);
		}
		LocalDrive drive;
		synchronized (m_drives) {
			if (isFileAlreadyInList(szPath)) {
				throw new ExceptionRequestFailed("Image already in the list: " + szPath);
			}
			drive = new LocalDrive(m_nNextDriveNumber++, szPath, new File(szPath).getName(), nType, nSectorSize,
					nBlocks, m_bReadOnly);
			m_drives.add(drive);
		}
		Trace.logInfo(TRACE_CONTEXT, "Added image " + szPath + " type " + nType + " blocks " + nBlocks);
		for (InterfaceLocalDriveChangeListener listener : m_listeners) {
			listener.listenerLocalDriveAdded();
		}
	}

	/**
	 * Asks the native library for the drives present now: drives gone are removed, new ones are
	 * added, and a change of media or write state in a listed drive is reported. Image files stay.
	 * 
	 * @param bReadOnly
	 *            drives found now start read-only
	 */
	public void findDriveChanges(boolean bReadOnly) {
		String[] names = new String[MAX_DRIVES];
		String[] types = new String[MAX_DRIVES];
		int nFound;
		try {
			nFound = getNativeLibrary().findDrives(names, types);
		} catch (Exception e) {
			Trace.logError(TRACE_CONTEXT, "findDrives failed", e);
			return;
		}

		Vector<LocalDrive> removed = new Vector<LocalDrive>();
		Vector<LocalDrive> changed = new Vector<LocalDrive>();
		int nAdded = 0;
		synchronized (m_drives) {
			for (LocalDrive drive : m_drives) {
				if (drive.isImgOrIsoFile()) {
					continue;
				}
				boolean present = false;
				for (int i = 0; i < nFound; i++) {
					present |= drive.getName().equals(names[i]);
				}
				if (!present) {
					removed.add(drive);
				} else {
					boolean hadMedia = drive.hasMedia();
					boolean wasWriteable = drive.isWriteable();
					drive.checkMedia();
					if (hadMedia != drive.hasMedia() || wasWriteable != drive.isWriteable()) {
						changed.add(drive);
					}
				}
			}
			m_drives.removeAll(removed);

			for (int i = 0; i < nFound; i++) {
				boolean listed = false;
				for (LocalDrive drive : m_drives) {
					listed |= !drive.isImgOrIsoFile() && drive.getName().equals(names[i]);
				}
				if (listed) {
					continue;
				}
				int nType;
				try {
					nType = Integer.parseInt(types[i].trim());
				} catch (Exception e) {
					Trace.logError(TRACE_CONTEXT, "Drive " + names[i] + " has an unknown type " + types[i]);
					continue;
				}
				m_drives.add(new LocalDrive(m_nNextDriveNumber++, names[i], names[i], nType, bReadOnly));
				nAdded++;
			}
		}

		for (LocalDrive drive : removed) {
			Trace.logInfo(TRACE_CONTEXT, "Drive removed: " + drive.getName());
			for (InterfaceLocalDriveChangeListener listener : m_listeners) {
				listener.listenerLocalDriveRemoved(drive.getDriveNumber(), drive.isMapped());
				listener.listenerLocalDriveRemoved();
			}
		}
		for (int i = 0; i < nAdded; i++) {
			for (InterfaceLocalDriveChangeListener listener : m_listeners) {
				listener.listenerLocalDriveAdded();
			}
		}
		for (LocalDrive drive : changed) {
			Trace.logInfo(TRACE_CONTEXT, "Drive changed: " + drive.getName());
			for (InterfaceLocalDriveChangeListener listener : m_listeners) {
				listener.listenerLocalDriveChanged();
			}
		}
	}

	/**
	 * Progress of an image being created by the native library.
	 */
	public void updateMessagePercent(int nPercent) {
		Trace.logInfo(TRACE_CONTEXT, "Create image " + nPercent + "% complete");
	}
}
