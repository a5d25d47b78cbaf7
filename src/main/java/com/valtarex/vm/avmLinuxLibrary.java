/*
 * Wraps a Linux native library, loaded by System.loadLibrary("avmlinux"), behind the
 * InterfaceNativeLibrary calls used for virtual media drives. initLib must run first: it sets a
 * static loaded flag, and most public wrappers check that flag before calling their private native
 * counterpart. The wrappers log the call and turn any Exception from it into
 * ExceptionRequestFailed. Drive I/O uses an int handle from openDrive, moved with seekDrive, used
 * by readDrive or writeDrive, and released with closeDrive. The sector-based variants are not
 * supported on Linux and either return 0 or throw. createImage keeps its LocalDrives caller so
 * native code can report progress through percentComplete.
 */
package com.valtarex.vm;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ResourceManager;

public class avmLinuxLibrary implements InterfaceNativeLibrary
{
	/**
	 * Tag passed to every Trace call in this class.
	 */
	final static String TRACE_CONTEXT = "VirtualMedia";
	final static ResourceManager RES = ResourceManager.getManager("com.valtarex.vm.Res");
	/**
	 * Static, so it is shared by all instances; only initLib sets it, and only after the library
	 * loads, and nothing resets it.
	 */
	static boolean m_bavmLinuxLibLoaded = false;
	
	//---------------------------------------------------- native Methods
	private native int FindDrives(String [] DriveNames, String [] DriveInfo);
	/**
	 * storageCheckVerify passes null for CheckStatus, so the native side gets no output array from
	 * that caller.
	 */
	private native int StorageCheckVerify(String DriveName, int [] CheckStatus);
	private native int GetCdCapacity(String DriveName, int [] Blocks);
	private native int GetCdToc(String DriveName, byte [] TocInfo);
	private native int GetFloppyCapacity(String DriveName, int [] Blocks);
	/**
	 * LockCd and UnlockCd take a handle from OpenDrive, while EjectCd takes the drive name
	 * directly.
	 */
	private native int LockCd(int FileHandle);
	private native int UnlockCd(int FileHandle);
	private native int EjectCd(String DriveName);
	private native int OpenDrive(String DriveName, boolean IsWritable, boolean bReadAhead);
	private native void CloseDrive(int FileHandle);
	private native void SeekDrive(int FileHandle, long LongOffet);
	/**
	 * The Java wrappers always pass the full buffer length as NumOfBytes.
	 */
	private native int ReadDrive(int FileHandle,  int NumOfBytes, byte [] SectorData);
	private native int WriteDrive(int FileHandle, int NumOfBytes, byte [] SectorData);

        // Whether the floppy can be written back to
        public boolean isFloppyWritable(String drive, int fd) {
	  // The drive name is ignored; the result comes only from the native check on the handle.
	  return isFloppyWritable(fd);
        }
        /**
         * Called directly with no loaded check; if the library is not loaded, the JVM throws
         * UnsatisfiedLinkError from this call.
         */
        public native boolean isFloppyWritable(int fd);

        // Whether the device behind the handle can be written to
        public native boolean isDeviceWritable(int fd);

        /**
         * Reached only through createImage, which maps an UnsatisfiedLinkError from it to
         * ExceptionRequestFailed.
         */
        public native int CreateImage(String imagename, String[] flist);

	//---------------------------------------------------- public Constructor
	public avmLinuxLibrary()
	{
	}
	
	/**
	 * The library path is logged first so a load failure can be matched to the directories the JVM
	 * searched. On any failure the flag stays false, so later wrappers throw instead of calling
	 * into an unloaded library.
	 */
	public void initLib() throws ExceptionRequestFailed
	{
		com.valtarex.lib.debug.Trace.logInfo( TRACE_CONTEXT, "Loading libavmlinux.so java.library.path=" + System.getProperty("java.library.path") );
		try
		{
			System.loadLibrary( "avmlinux" ); 
			// Set only after loadLibrary returns, so a thrown error leaves the class marked as not
			// loaded.
			m_bavmLinuxLibLoaded = true;
			com.valtarex.lib.debug.Trace.logInfo( TRACE_CONTEXT, "libavmlinux.so Loaded successfully" );
		}
		catch( LinkageError e )
		{
			// LinkageError, which includes UnsatisfiedLinkError when the library is missing, is an
			// Error and would not be caught by the Exception handler below.
			com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT, "LinkageError" + e.getMessage(), e );
			throw new ExceptionRequestFailed("libavmlinux.so Linkage Error");
		}
		catch( SecurityException e )
		{
			com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT, "SecurityException" + e.getMessage() , e );
			throw new ExceptionRequestFailed("libavmlinux.so Security Exception");
		}
		catch( Exception e )
		{
			com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT, " FAILED to load libavmlinux.dll", e );	
			throw new ExceptionRequestFailed("FAILED to load libavmlinux.so");
		}

	}
	
	/**
	 * Returns 0 without touching SectorData; on Linux reads go through openDrive, seekDrive and
	 * readDrive(int, byte[]).
	 */
	public int readDrive(int FileIndex, int startSector,int NumSector, byte [] SectorData) throws ExceptionRequestFailed
	{
		com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT,"readDrive(4 args) Not supported for Linux"); 
		return 0;
	}	
	public int readCDDevice(int FileIndex, int sector, byte [] SectorData) throws ExceptionRequestFailed
	{
		// As with readDrive(4 args), Linux reads CDs through readDrive(int, byte[]); this returns 0.
		com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT,"readCDDevice Not supported for Linux"); 
		return 0;
	}
	/**
	 * Like the 4-argument readDrive, it logs and returns 0 and leaves SectorData unchanged.
	 */
	@SuppressWarnings("unused")
	public int readDriveEx(int FileIndex, int startSector,int NumSector, int sectorSize, byte [] SectorData) throws ExceptionRequestFailed
	{
		com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT,"readDrive(5 args) Not supported for Linux"); 
		return 0;
	}

	//---------------------------------------------------- findDrives 
	public int findDrives(String [] drivesDetected, String [] driveTypes) throws ExceptionRequestFailed
	{
		// Precondition shared by the native wrappers below: initLib must have succeeded.
		if( m_bavmLinuxLibLoaded == false)
		{
			com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT,"findDrives Failed - Linux library not Loaded"); 
			throw new ExceptionRequestFailed();
		}
		try
		{
			int nDrives = 0;
			com.valtarex.lib.debug.Trace.logInfo( TRACE_CONTEXT,"Calling native library to find drives");
			// The native side fills the caller's arrays, so the caller must size them; the return
			// value is passed back unchanged as the drive count.
			nDrives = FindDrives(drivesDetected,driveTypes);
			com.valtarex.lib.debug.Trace.logInfo( TRACE_CONTEXT, "Returned from native library to find drives nDrives="+nDrives);
			return nDrives;
		}
		catch(Exception e )
		{
			com.valtarex.lib.debug.Trace.logError(  TRACE_CONTEXT, "findDrives Failed", e );
			throw new ExceptionRequestFailed();
		}
	}
	//---------------------------------------------------- storageCheckVerify
	public boolean storageCheckVerify(String driveLetter) throws ExceptionRequestFailed
	{
		if( m_bavmLinuxLibLoaded == false)
		{
			com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT,"storageCheckVerify Failed - native library not Loaded"); 
			throw new ExceptionRequestFailed();
		}
		try
		{
			com.valtarex.lib.debug.Trace.logInfo( TRACE_CONTEXT,"Calling native library to do storage check verify");
			// Any non-zero native result counts as true; for example both 1 and -1 give true, and
			// only 0 gives false.
			if (StorageCheckVerify(driveLetter,null) != 0) 
				return true;
			else
				return false;
		}
		catch(Exception e )
		{
			com.valtarex.lib.debug.Trace.logError(  TRACE_CONTEXT, "storageCheckVerify Failed", e );
			throw new ExceptionRequestFailed();				

		}
	}
	//------------------------------------------------- hasAccessRights 	
	public boolean hasAccessRights(String FileIndex) throws ExceptionRequestFailed
	{
		// Makes no native call and always grants access.
		com.valtarex.lib.debug.Trace.logInfo( TRACE_CONTEXT,"TODO: NOT Calling native library to do HasAccessRights");
		return true;
	}	
	//------------------------------------------------ getCdCapacity
	public int getCdCapacity(String DriveName, int [] capacity) throws ExceptionRequestFailed
	{
		if( m_bavmLinuxLibLoaded == false)
		{
			com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT,"getCdCapacity Failed - native library not Loaded"); 
			throw new ExceptionRequestFailed();
		}
		try
		{
			com.valtarex.lib.debug.Trace.logInfo( TRACE_CONTEXT,"Calling native library to do getCdCapacity");
			// The native side writes into capacity; its return code is passed back unchanged.
			return GetCdCapacity(DriveName,capacity);
		}
		catch(Exception e )
		{
			com.valtarex.lib.debug.Trace.logError(  TRACE_CONTEXT, "getCdCapacity Failed", e );
			throw new ExceptionRequestFailed();	
		}
	}

	//------------------------------------------------	getCdToc
	public int getCdToc(String DriveName, byte[] TocInfo) throws ExceptionRequestFailed
	{
		if( m_bavmLinuxLibLoaded == false)
		{
			com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT,"getCdToc Failed - native library not Loaded"); 
			throw new ExceptionRequestFailed();
		}
		try
		{
			com.valtarex.lib.debug.Trace.logInfo( TRACE_CONTEXT,"Calling native library to do getCdToc");
			// TocInfo must be allocated by the caller; the native call fills it and its status is
			// returned as is.
			return GetCdToc( DriveName, TocInfo);
		}
		catch(Exception e )
		{
			com.valtarex.lib.debug.Trace.logError(  TRACE_CONTEXT, "getCdToc Failed", e );
			throw new ExceptionRequestFailed(); 						
		}
	}

	//	------------------------------------------------getFloppyCapacity
	public int getFloppyCapacity(String FileIndex,int [] capacity) throws ExceptionRequestFailed
	{							
		if( m_bavmLinuxLibLoaded == false)
		{
			com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT,"getFloppyCapacity Failed - native library not Loaded"); 
			throw new ExceptionRequestFailed();
		}
		try
		{
			com.valtarex.lib.debug.Trace.logInfo( TRACE_CONTEXT,"Calling native library to do getFloppyCapacity");
			// FileIndex is passed as the drive name to the native call.
			return GetFloppyCapacity(FileIndex,capacity);
		}
		catch(Exception e )
		{
			com.valtarex.lib.debug.Trace.logError(  TRACE_CONTEXT, "getFloppyCapacity Failed", e );
			throw new ExceptionRequestFailed();	
		}
			
	}
	//------------------------------------------------ lockCd
	public int lockCd(String DriveName ) throws ExceptionRequestFailed
	{
		if( m_bavmLinuxLibLoaded == false)
		{
			com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT,"lockCd Failed - native library not Loaded"); 
			throw new ExceptionRequestFailed();
		}
		try
		{
			com.valtarex.lib.debug.Trace.logInfo( TRACE_CONTEXT,"Calling native library to do lockCd");
			int status = -1;
			// Opens a short-lived read-only handle without read-ahead. A handle of 0 or less
			// counts as failure, so for example a handle of 0 skips locking and closing and the
			// method returns -1.
			int iFileHandle = OpenDrive(DriveName, false, false);
			if( iFileHandle > 0 )
			{
				status =  LockCd( iFileHandle );
				// The temporary handle is closed right after the lock call so each lockCd leaves
				// no handle open.
				CloseDrive(iFileHandle);
			}
			return status;
		}
		catch(Exception e )
		{
			com.valtarex.lib.debug.Trace.logError(  TRACE_CONTEXT, "lockCd Failed", e );
			throw new ExceptionRequestFailed();	
		}
	
	}	
	//------------------------------------------------------------------- 
	public int unlockCd(String DriveName) throws ExceptionRequestFailed
	{
		if( m_bavmLinuxLibLoaded == false)
		{
			com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT,"unlockCd Failed - native library not Loaded"); 
			throw new ExceptionRequestFailed();
		}
		try
		{
			com.valtarex.lib.debug.Trace.logInfo( TRACE_CONTEXT,"Calling native library to do unlockCd");
			int status = -1;
			int iFileHandle = OpenDrive(DriveName, false, false);
			// Same open, act and close pattern as lockCd; a handle of 0 or less leaves status at
			// -1.
			if( iFileHandle > 0 )
			{
				status =  UnlockCd( iFileHandle );
				CloseDrive(iFileHandle);
			}
			return status;
		}
		catch(Exception e )
		{
			com.valtarex.lib.debug.Trace.logError(  TRACE_CONTEXT, "unlockCd Failed", e );
			throw new ExceptionRequestFailed();		
		}	
	}	
	// ---------------------------------------------------- ejectCd
	public int ejectCd(String DriveName) throws ExceptionRequestFailed
	{
		if( m_bavmLinuxLibLoaded == false)
		{
			com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT,"ejectCd Failed - native library not Loaded"); 
			throw new ExceptionRequestFailed();
		}
		try
		{
			com.valtarex.lib.debug.Trace.logInfo( TRACE_CONTEXT,"Calling native library to do ejectCd");
			// No handle is opened here, since EjectCd works from the drive name.
			return EjectCd(DriveName);
		}
		catch(Exception e )
		{
			com.valtarex.lib.debug.Trace.logError(  TRACE_CONTEXT, "ejectCd Failed", e );
			throw new ExceptionRequestFailed();						
		}
	}	
	// -------------------------------------------------- lockFile
	public boolean lockFile(String FileIndex) throws ExceptionRequestFailed
	{
		if( m_bavmLinuxLibLoaded == false)
		{
			com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT,"lockFile Failed - native library not Loaded"); 
			throw new ExceptionRequestFailed();
		}
		// After the loaded check it makes no native call and always reports that the lock was not
		// taken.
		return false;
	}

	//	-----------------------------------------------------OpenDrive
	public int openDrive(String drivePath,boolean isForced,boolean readAhead ) throws ExceptionRequestFailed
	{
		if( m_bavmLinuxLibLoaded == false )
		{
			com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT,"openDrive Failed - native library not Loaded"); 
			throw new ExceptionRequestFailed();
		}
		
		try
		{
			// native library is loaded successfully. Let's open the drive
			com.valtarex.lib.debug.Trace.logInfo( TRACE_CONTEXT, "avmLinuxLibrary.java: Calling avmLinuxLib.so: OpenDrive");
			// isForced is passed as OpenDrive's IsWritable flag. The handle comes back unchecked,
			// so callers must treat 0 or less as failure, as lockCd does.
			return  OpenDrive(drivePath, isForced, readAhead);
		}
		catch (Exception e ) 
		{
			com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT, "avmLinuxLibrary.java: OpenDrive Failed", e );
			throw new ExceptionRequestFailed ();
		}
	}	
					
	// --------------------------------------------------- closeDrive
	public void closeDrive(int iFileHandle, boolean unmount) throws ExceptionRequestFailed 
	{
		if( m_bavmLinuxLibLoaded == false)
		{
			com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT,"closeDrive Failed - native library not Loaded"); 
			throw new ExceptionRequestFailed();
		}
		try
		{
			com.valtarex.lib.debug.Trace.logInfo( TRACE_CONTEXT,"Calling avmLinuxLib.so to do closeDrive");
			// The unmount flag is ignored; only the handle is closed.
			CloseDrive( iFileHandle);
		}
		catch(Exception e )
		{
			com.valtarex.lib.debug.Trace.logError(  TRACE_CONTEXT, "closeDrive Failed", e );
			throw new ExceptionRequestFailed();	
		}
	}	
				 
	public void closeDrive(int iFileHandle) throws ExceptionRequestFailed 
	{
		// Delegates with unmount set to false, which the two-argument form ignores anyway.
		closeDrive(iFileHandle, false);
	}

	//------------------------------------------------------  seekDrive		
	public void seekDrive(int iFileHandle, long offset) throws ExceptionRequestFailed
	{
		if( m_bavmLinuxLibLoaded == false)
		{
			com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT,"seekDrive Failed - native library not Loaded"); 
			throw new ExceptionRequestFailed();
		}
		try
		{
			// Unlike most wrappers this does not log, since it runs before each readDrive or
			// writeDrive that needs a new position.
			SeekDrive( iFileHandle,  offset);
		}
		catch(Exception e )
		{
			com.valtarex.lib.debug.Trace.logError(  TRACE_CONTEXT, "seekDrive Failed", e );
			throw new ExceptionRequestFailed();	
		}
	}	
	//	------------------------------------------------readDrive
	public int readDrive(int iFileHandle, byte [] buffer ) throws ExceptionRequestFailed
	{
		if( m_bavmLinuxLibLoaded == false)
		{
			com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT,"readDrive Failed - native library not Loaded"); 
			throw new ExceptionRequestFailed();
		}
		try
		{
			// Reads buffer.length bytes at the position set by seekDrive; a null buffer throws
			// NullPointerException here, which the catch turns into ExceptionRequestFailed.
			return ReadDrive( iFileHandle, buffer.length,buffer);
		}
		catch(Exception e )
		{
			com.valtarex.lib.debug.Trace.logError(  TRACE_CONTEXT, "readDrive Failed", e );
			throw new ExceptionRequestFailed();	
		}									
	}	
	
	//---------------------------------------------------- readDrive
	public int readDrive(int iFileHandle, int sectorIndex, byte [] buffer ) throws ExceptionRequestFailed
	{
		// Unlike the 4-argument readDrive, this throws instead of returning 0, so callers cannot
		// mistake it for an empty read.
		com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT,"readDrive(3 args) Not supported for Linux"); 
		throw new ExceptionRequestFailed();
	}	

	//------------------------------------------------writeDrive
	public int writeDrive(int iFileHandle, byte [] buffer) throws ExceptionRequestFailed
	{
		if( m_bavmLinuxLibLoaded == false)
		{
			com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT,"writeDrive Failed - native library not Loaded"); 
			throw new ExceptionRequestFailed();
		}
		try
		{
			// Writes the whole buffer at the current position; as in readDrive, a null buffer ends
			// as ExceptionRequestFailed.
			return WriteDrive(iFileHandle, buffer.length, buffer);
		}
		catch(Exception e )
		{
			com.valtarex.lib.debug.Trace.logError(  TRACE_CONTEXT, "writeDrive Failed", e );
			throw new ExceptionRequestFailed();	
		}		
	}

	/**
	 * Makes no loaded check and declares no exception; it only logs and returns 0.
	 */
	public int writeSectors(
	 int iFileHandle,
	 int startSector,
	 int sectorCount,
	 int blocksize,
	 byte [] buffer ) {
          com.valtarex.lib.debug.Trace.logError( TRACE_CONTEXT,"writeSectors Not supported for Linux");
	  return 0;
        }

        public int createImage(LocalDrives smartClient, String imageName, String[] flist)
	  throws ExceptionRequestFailed {
	  com.valtarex.lib.debug.Trace.logInfo( TRACE_CONTEXT, "Create image for " + imageName);
          // Stored before the native call because the native code calls percentComplete on this
          // object while CreateImage runs.
          m_ld = smartClient;
          int rc = 0;
	  try {
            // Only UnsatisfiedLinkError is caught, so other errors from the native call propagate
            // unchanged; rc is the native return code.
            rc = CreateImage(imageName, flist);
	  } catch(UnsatisfiedLinkError ue) {
	    throw new ExceptionRequestFailed("Create Image not supported");
	  }
          return rc;  
        }

	/**
	 * Set by createImage and read by percentComplete; it is not cleared afterwards, so it keeps
	 * the last caller.
	 */
	LocalDrives m_ld;

        // this method is called by native code to report
	// Create image percentage complete
	public void percentComplete(int percent) {
	  // Guards against progress callbacks arriving before any createImage has set a receiver.
	  if(m_ld != null) {
             m_ld.updateMessagePercent(percent);
	  }
        }

}
