/*
 * Wraps a Windows native library that gives virtual media access to local physical drives. It can
 * find drives, query CD and floppy capacity and the CD table of contents, lock, unlock and eject
 * CDs, and open, seek, read, write and close drive handles. It can also build an image of a drive.
 * initLib must run first: it loads the library and sets a static flag, and most wrappers check
 * that flag before calling native code, throwing ExceptionRequestFailed when it is unset. Most
 * wrappers also log any exception from the native call and rethrow it as ExceptionRequestFailed.
 * The int handles from openDrive are passed back into the seek, read, write and close calls.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ResourceManager;

public class avmWinLibrary implements InterfaceNativeLibrary
	{
	static final String TRACE_CONTEXT = "VirtualMedia";
	static final ResourceManager RES = ResourceManager.getManager("com.valtarex.vm.Res");

    /**
     * Static, so one successful initLib marks the library as loaded for every instance; it is set
     * only after System.loadLibrary returns without throwing.
     */
    static boolean m_bavmWinLibLoaded = false;

    // Native methods
    private native int FindDrives (String[] strPath, String[] strName);
    /**
     * The wrapper passes null for arrStatus, so only the returned int is used.
     */
    private native int StorageCheckVerify (String strPath, int[] arrStatus);
    private native int GetCdCapacity (String strPath, int[] arrData);
    private native int GetCdToc (String strPath, byte[] arrData);
    private native int GetFloppyCapacity (String strPath, int[] nCapacity);
    private native int LockCd (int hDrive);
    private native int UnlockCd (int hDrive);
    private native int EjectCd (String strPath);
    
    /**
     * Returns an int drive handle. lockCd and unlockCd treat only values above zero as a
     * successful open; the other wrappers pass the handle through unchecked.
     */
    private native int OpenDrive (String strDrivePath, boolean bWriteReq, boolean bExclusive);
    private native void CloseDrive (int hDrive, boolean bSave);
 
    private native void SeekDrive (int hDrive, long lOffset);
    private native int ReadDrive (int hDrive, int nReadSize, byte[] pReadBuffer);
    private native int WriteDrive (int hDrive, int nWriteSize, byte[] pWriteBuffer);
    
    private native int ReadSectors (int hDrive, int nReadSize, int nReadSecSize, int nStartSector, byte[] pReadBuffer);
    /**
     * The length argument is a short, so writeSectors splits its buffer into chunks of at most
     * 32768 bytes before calling this.
     */
    private native int WriteSectors (int hDrive, int nStartSector, int nWriteSize, short sWriteSize, byte[] pWriteBuffer);

    /**
     * strPath is ignored; the answer depends only on the handle.
     */
    public boolean isFloppyWritable (String strPath, int hDrive)
        {return isFloppyWritable (hDrive);}
    public native boolean isFloppyWritable (int hDrive);
    public boolean isDeviceWritable (int hDrive)
        {return isFloppyWritable (hDrive);}
    
    public native int CreateImage(String drivePaths, String[] imagePaths);

    // Load failures are reported to the caller as an exception rather
    // than as a status value.
    public void initLib () throws ExceptionRequestFailed
        {
        Trace.logInfo (TRACE_CONTEXT, "Loading avmWinLib.dll");

        try
            {
            // The catches below are ordered from specific to general. LinkageError is an Error,
            // not an Exception, so it needs its own catch, and SecurityException must come before
            // Exception or it would be unreachable.
            System.loadLibrary ("avmWinLib");
            // Set only after a successful load, so a failed load leaves every guarded wrapper
            // throwing ExceptionRequestFailed.
            m_bavmWinLibLoaded = true;
            Trace.logInfo (TRACE_CONTEXT, "avmWinLib.dll Loaded successfully");
            }
            
        catch (LinkageError e)
            {
            Trace.logError (TRACE_CONTEXT, "LinkageError");
            throw new ExceptionRequestFailed("avmWinLib.dll Linkage Error");
            }
            
        catch (SecurityException e)
            {
            Trace.logError (TRACE_CONTEXT, "SecurityException");
            throw new ExceptionRequestFailed("avmWinLib.dll Security Exception");
            }
            
        catch (Exception e)
            {
            Trace.logError (TRACE_CONTEXT, " FAILED to load avmWinLib.dll", e);
            throw new ExceptionRequestFailed("FAILED to load avmWinLib.dll");
            }
        }


    public int readDrive(int handle, int start_sector, byte[] buffer) throws ExceptionRequestFailed
    {
    	// Returns 0 without any native call and without checking the loaded flag.
    	return 0;

    }
    public int findDrives (String[] strPath, String[] strName) throws ExceptionRequestFailed
        {
        if (!m_bavmWinLibLoaded)
            {
            Trace.logError (TRACE_CONTEXT, "findDrives Failed - DLL Not Loaded");
            throw new ExceptionRequestFailed();
            }

        try
            {
			Trace.logInfo (TRACE_CONTEXT, "Calling avmWinLib.dll to find drives");
			
			// The native call fills fixed 20-slot temporaries. If it reported more than 20 drives,
			// the index below would go out of bounds, and that exception is caught and rethrown as
			// ExceptionRequestFailed.
			String[] tmpPath = new String[20];
			String[] tmpName = new String[20];			
	  		int nDrives = FindDrives (tmpPath, tmpName);

			Trace.logInfo (TRACE_CONTEXT, "Returned from avmWinLib.dll to find drives nDrives=" + nDrives);
			
			
			// return the drives in the reverse of the native order
			for (int i = 0; i < nDrives; i++)
				{
					// For nDrives = 3: strPath[0] = tmpPath[2], strPath[1] = tmpPath[1],
					// strPath[2] = tmpPath[0]. The caller's arrays must hold at least nDrives
					// entries. A zero or negative count skips the loop and is returned unchanged.
					strPath[i] = tmpPath[nDrives - i - 1];
					strName[i] = tmpName[nDrives - i - 1];
				}

			return nDrives;            
            }

        catch (Exception e)
            {
            Trace.logError (TRACE_CONTEXT, "findDrives Failed", e);
            throw new ExceptionRequestFailed();
            }
        }

    public boolean storageCheckVerify (String strPath) throws ExceptionRequestFailed
        {
        if (!m_bavmWinLibLoaded)
            {
            Trace.logError (TRACE_CONTEXT, "storageCheckVerify Failed - DLL Not Loaded");
            throw new ExceptionRequestFailed();
            }

        try
            {
            Trace.logInfo (TRACE_CONTEXT, "Calling avmWinLib.dll to do storage check verify");
            
            int nStatus = StorageCheckVerify (strPath, null);
            
            Trace.logInfo (TRACE_CONTEXT, "   storage check verify returned: " + nStatus);
            // Any nonzero native status maps to true, and only 0 maps to false.
            return (nStatus == 0) ? false : true;
            }

        catch (Exception e)
            {
            Trace.logError (TRACE_CONTEXT, "storageCheckVerify Failed", e);
            throw new ExceptionRequestFailed();
            }
        }

    public boolean hasAccessRights (String strPath) throws ExceptionRequestFailed
        {
        return true;
        }

    public int getCdCapacity (String strPath, int[] arrData) throws ExceptionRequestFailed
        {
        if (!m_bavmWinLibLoaded)
            {
            Trace.logError (TRACE_CONTEXT, "getCdCapacity Failed - DLL Not Loaded");
            throw new ExceptionRequestFailed();
            }

        try
            {
            Trace.logInfo (TRACE_CONTEXT, "Calling avmWinLib.dll to do getCdCapacity");
            return GetCdCapacity (strPath, arrData);
            }

        catch (Exception e)
            {
            Trace.logError (TRACE_CONTEXT, "getCdCapacity Failed", e);
            throw new ExceptionRequestFailed();
            }
        }

    public int getCdToc (String strPath, byte[] arrData) throws ExceptionRequestFailed
        {
        if (!m_bavmWinLibLoaded)
            {
            Trace.logError (TRACE_CONTEXT, "getCdToc Failed - DLL Not Loaded");
            throw new ExceptionRequestFailed();
            }

        try
            {
            Trace.logInfo (TRACE_CONTEXT, "Calling avmWinLib.dll to do getCdToc");
            return GetCdToc (strPath, arrData);
            }

        catch (Exception e)
            {
            Trace.logError (TRACE_CONTEXT, "getCdToc Failed", e);
            throw new ExceptionRequestFailed();
            }
        }

    public int getFloppyCapacity (String strPath, int[] nCapacity) throws ExceptionRequestFailed
        {
        if (!m_bavmWinLibLoaded)
            {
            Trace.logError (TRACE_CONTEXT, "getFloppyCapacity Failed - DLL Not Loaded");
            throw new ExceptionRequestFailed();
            }

        try
            {
            Trace.logInfo (TRACE_CONTEXT, "Calling avmWinLib.dll to do getFloppyCapacity");
            return GetFloppyCapacity (strPath, nCapacity);
            }

        catch (Exception e)
            {
            Trace.logError (TRACE_CONTEXT, "getFloppyCapacity Failed", e);
            throw new ExceptionRequestFailed();
            }
        }

    public int lockCd (String strPath) throws ExceptionRequestFailed
        {
        if (!m_bavmWinLibLoaded)
            {
            Trace.logError (TRACE_CONTEXT, "lockCd Failed - DLL Not Loaded");
            throw new ExceptionRequestFailed();
            }

        try
            {
            Trace.logInfo (TRACE_CONTEXT, "Calling avmWinLib.dll to do lockCd " + strPath);

            int nResult = -1;
			// Opens the drive for this one call, without write access and without exclusive
			// access, then closes it without saving. The caller never sees the handle.
			int hDrive = OpenDrive (strPath, false, false);		// don't want exclusive access
			// A handle of zero or below is taken as a failed open, and the method then returns -1
			// without attempting the lock.
			if (hDrive > 0)
				{
				nResult = LockCd (hDrive);
				CloseDrive (hDrive, false);
				}
            return nResult;
            }

        catch (Exception e)
            {
            Trace.logError (TRACE_CONTEXT, "lockCd Failed", e);
            throw new ExceptionRequestFailed();
            }
        }

    public int unlockCd (String strPath) throws ExceptionRequestFailed
        {
        if (!m_bavmWinLibLoaded)
            {
            Trace.logError (TRACE_CONTEXT, "unlockCd Failed - DLL Not Loaded");
            throw new ExceptionRequestFailed();
            }

        try
            {
            Trace.logInfo (TRACE_CONTEXT, "Calling avmWinLib.dll to do unlockCd");

            int nResult = -1;
			// Same open, act and close pattern as lockCd: -1 is returned if the drive cannot be
			// opened.
			int hDrive = OpenDrive (strPath, false, false);		// don't want exclusive access
			if (hDrive > 0)
				{
				nResult = UnlockCd (hDrive);
				CloseDrive (hDrive, false);
				}
            return nResult;
            }

        catch (Exception e)
            {
            Trace.logError (TRACE_CONTEXT, "unlockCd Failed", e);
            throw new ExceptionRequestFailed();
            }
        }

    public int ejectCd (String strPath) throws ExceptionRequestFailed
        {
        // This is logged before the loaded check, so it appears even when the call then fails.
        Trace.logInfo (TRACE_CONTEXT, "avmWinLibrary.ejectCd ()");

        if (!m_bavmWinLibLoaded)
            {
            Trace.logError (TRACE_CONTEXT, "ejectCd Failed - DLL Not Loaded");
            throw new ExceptionRequestFailed();
            }

        try
            {
            Trace.logInfo (TRACE_CONTEXT, "Calling avmWinLib.dll to do ejectCd");
            return EjectCd (strPath);
            }

        catch (Exception e)
            {
            Trace.logError (TRACE_CONTEXT, "ejectCd Failed", e);
            throw new ExceptionRequestFailed();
            }
        }

    public int openDrive (String strPath, boolean bWriteReq, boolean bExclusive) throws ExceptionRequestFailed
        {
        if (!m_bavmWinLibLoaded)
            {
            Trace.logError (TRACE_CONTEXT, "openDrive Failed - DLL Not Loaded");
            throw new ExceptionRequestFailed();
            }

        try
            {
            Trace.logInfo (TRACE_CONTEXT, "*** Calling avmWinLib.dll to do openDrive");
            // The returned handle is owned by the caller, who must pass it to closeDrive to
            // release it.
            return OpenDrive (strPath, bWriteReq, bExclusive);
            }

        catch (Exception e)
            {
            Trace.logError (TRACE_CONTEXT, "openDrive Failed", e);
            throw new ExceptionRequestFailed();
            }
        }

    public void closeDrive (int hDrive, boolean bSave) throws ExceptionRequestFailed
        {
        if (!m_bavmWinLibLoaded)
            {
            Trace.logError (TRACE_CONTEXT, "closeDrive Failed - DLL Not Loaded");
            throw new ExceptionRequestFailed();
            }

        try
            {
            Trace.logInfo (TRACE_CONTEXT, "*** Calling avmWinLib.dll to do closeDrive");
            CloseDrive (hDrive, bSave);
            }

        catch (Exception e)
            {
            Trace.logError (TRACE_CONTEXT, "closeDrive Failed", e);
            throw new ExceptionRequestFailed();
            }
        }

    public void closeDrive (int hDrive) throws ExceptionRequestFailed
        {
        // Closes without saving by passing false for bSave.
        closeDrive (hDrive, false);
        }

    public void seekDrive (int hDrive, long lOffset) throws ExceptionRequestFailed
        {
        if (!m_bavmWinLibLoaded)
            {
            Trace.logError (TRACE_CONTEXT, "seekDrive Failed - DLL Not Loaded");
            throw new ExceptionRequestFailed();
            }

        try
            {
            SeekDrive (hDrive, lOffset);
            }

        catch (Exception e)
            {
            Trace.logError (TRACE_CONTEXT, "seekDrive Failed", e);
            throw new ExceptionRequestFailed();
            }
        }

    public int readDrive (int hDrive, byte[] pReadBuffer) throws ExceptionRequestFailed
        {
        if (!m_bavmWinLibLoaded)
            {
            Trace.logError (TRACE_CONTEXT, "readDrive Failed - DLL Not Loaded");
            throw new ExceptionRequestFailed();
            }

        try
            {
            // The whole buffer length is requested. A null buffer raises NullPointerException,
            // which is caught and rethrown as ExceptionRequestFailed.
            return ReadDrive (hDrive, pReadBuffer.length, pReadBuffer);
            }

        catch (Exception e)
            {
            Trace.logError (TRACE_CONTEXT, "readDrive Failed", e);
            throw new ExceptionRequestFailed();
            }
        }

    public int readDrive(int hDrive, int nReadStartSec, int nReadSecSize, byte[] pReadBuffer) throws ExceptionRequestFailed
        {
        if (!m_bavmWinLibLoaded)
            {
            Trace.logError (TRACE_CONTEXT, "readDrive Failed - DLL Not Loaded");
            throw new ExceptionRequestFailed();
            }

        Trace.logInfo (TRACE_CONTEXT, "Calling avmWinLib.dll to do ReadSectors");
        // This call has no try block, so any exception from ReadSectors, or a NullPointerException
        // for a null buffer, reaches the caller unchanged rather than as ExceptionRequestFailed.
        // The sector count passed is the full buffer length.
        return ReadSectors (hDrive, pReadBuffer.length, nReadSecSize, nReadStartSec, pReadBuffer);
        }

    // Not supported on Windows; logs an error and returns 0
    public int readDriveEx(int hDrive, int nReadSize, int nReadStartSec, int option, byte[] pReadBuffer) throws ExceptionRequestFailed
        {
    	Trace.logError (TRACE_CONTEXT, "readDrive(5 args) Not supported for Windows");
		return 0;
        }

    // Not supported on Windows; logs an error and returns 0
    public int readCDDevice(int hDrive, int nSector, byte[] pReadBuffer) throws ExceptionRequestFailed
        {
    	Trace.logError (TRACE_CONTEXT, "readCDDevice Not supported for Windows");
		return 0;
        }

    public int writeDrive (int hDrive, byte[] pWriteBuffer) throws ExceptionRequestFailed
        {
        if (!m_bavmWinLibLoaded)
            {
            Trace.logError (TRACE_CONTEXT, "writeDrive Failed - DLL Not Loaded");
            throw new ExceptionRequestFailed();
            }

        try
            {
            // Writes the whole buffer. The native return value is passed back as the result, with
            // no check for a negative value.
            return WriteDrive (hDrive, pWriteBuffer.length, pWriteBuffer);
            }

        catch (Exception e)
            {
            Trace.logError (TRACE_CONTEXT, "writeDrive Failed", e);
            throw new ExceptionRequestFailed();
            }
        }
        
    public int writeSectors (int hDrive, int nStartSector, int nWriteSize, int nWriteLength, byte[] pWriteBuffer) throws ExceptionRequestFailed
        {
        if (!m_bavmWinLibLoaded)
            {
            Trace.logError (TRACE_CONTEXT, "writeDrive Failed - DLL Not Loaded");
            throw new ExceptionRequestFailed("Native library not loaded.");
            }

        // Sums the byte counts returned by each native chunk write and each recursive call.
        int nTotalWritten = 0;
        
        // writes larger than 32768 bytes are split: the first 32768 bytes
        // natively, the rest recursively
        if (pWriteBuffer.length > 32768)
        	{
        	Trace.logInfo (TRACE_CONTEXT, "Calling native WriteSectors for 32768 bytes.");
        	
        	// -32768 has the same 16 bits as 32768, a value too large for a short. Only the
        	// buffer's first 32768 bytes are written from the full array here.
        	int nWritten = WriteSectors (hDrive, nStartSector, nWriteSize, (short)-32768, pWriteBuffer);
        	if (nWritten < 0)
        		throw new ExceptionRequestFailed("writeSectors failed");
        	nTotalWritten += nWritten;

    		// The tail is copied into a new array, so the recursive call sees it starting at index
    		// 0.
    		byte[] pRemainingBuffer = new byte[pWriteBuffer.length - 32768];
    		System.arraycopy(pWriteBuffer, 32768, pRemainingBuffer, 0, pWriteBuffer.length - 32768);
    		
    		Trace.logInfo (TRACE_CONTEXT, "Recursively calling writeSectors for " + pRemainingBuffer.length + " bytes.");
    		
    		// The start sector advances by 32768 / nWriteSize. For a 70000-byte buffer with
    		// 512-byte sectors, the writes are 32768 bytes at nStartSector, 32768 bytes at +64,
    		// and 4464 bytes at +128. A zero nWriteSize throws ArithmeticException here, and that
    		// exception is not caught.
    		int nResult = writeSectors (hDrive, nStartSector + 32768 / nWriteSize, nWriteSize, pWriteBuffer.length - 32768, pRemainingBuffer);
    		
        	if (nResult < 0)
        		throw new ExceptionRequestFailed("writeSectors failed");        	
    		nTotalWritten += nResult;
        	}
        else
        	{
        	// Buffers of 32768 bytes or less are written in one native call. A length of exactly
        	// 32768 also casts to -32768.
        	int nResult = WriteSectors (hDrive, nStartSector, nWriteSize, (short)pWriteBuffer.length, pWriteBuffer);
        	if (nResult < 0)
        		throw new ExceptionRequestFailed("writeSectors failed");        	
        	nTotalWritten += nResult;
        }
        return nTotalWritten;
	}

    /**
     * Holds the LocalDrives from the most recent createImage call. percentComplete reads it, and
     * the field stays set after createImage returns.
     */
    LocalDrives m_ld;
    
    public int createImage(LocalDrives ld, String drivePath, String[] ImagePath ) throws ExceptionRequestFailed
    {
    	int status = 0;
    	Trace.logInfo(TRACE_CONTEXT, "Create image for " + drivePath);
    	
    	// Stored before the native call so that percentComplete calls made while CreateImage runs
    	// reach this LocalDrives.
    	m_ld = ld;
    	try
    	{
    	// No loaded-flag check is done here. If the native method cannot be linked, whether
    	// because the library was never loaded or the entry is absent, the JVM throws
    	// UnsatisfiedLinkError, which is mapped below. Other exceptions pass through unchanged.
    	status = this.CreateImage(drivePath, ImagePath);
    	}
    	catch (java.lang.UnsatisfiedLinkError ule)
    	{
    		throw new ExceptionRequestFailed("Create Image not supported");
    	}
        	
   	return status;
    }

    public void percentComplete(int percent)
	{
    	// Does nothing until createImage has stored a LocalDrives. After that, every call forwards
    	// the percentage to that same object.
    	if (m_ld != null)
    		m_ld.updateMessagePercent(percent);
	}
}
