/*
 * Wraps the native avmWin32Lib library behind InterfaceNativeLibrary so that drives can be listed,
 * opened, read, written, locked and ejected from Java. initLib loads the library and sets the
 * static loaded flag. Nearly every wrapper checks that flag first and throws
 * ExceptionRequestFailed when it is false, so initLib must succeed before other calls. Device I/O
 * follows a handle life cycle: openDrive yields an int handle, seekDrive, readDrive, writeDrive
 * and writeSectors consume it, and closeDrive releases it. Most wrappers log through Trace and
 * turn a caught Exception into ExceptionRequestFailed, while a few methods are fixed stubs that
 * return 0 or true, or throw.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

// avmWin32Library implements the Java code that interfaces with the avmWin32Lib.dll library
public class avmWin32Library implements InterfaceNativeLibrary
{
   /**
    * Context tag passed to every Trace call in this class.
    */
   static final String TRACE_CONTEXT = "VirtualMedia";
   /**
    * Static, so one successful initLib covers all instances; only initLib sets it, and nothing
    * here resets it to false.
    */
   static boolean m_bavmWin32LibLoaded = false;


   /**
    * Native entry points; most are reached only through a public wrapper that adds the loaded-flag
    * check, logging and exception conversion.
    */
   private native int FindDrives(String[] strDrives, String[] strTypes);
   private native int StorageCheckVerify(String strDriveName, int[] nAnswer);
   private native int GetCdCapacity(String strDriveName, int[] totalSectors);
   private native int GetCdToc(String strDriveName, byte[] toc);
   private native int GetFloppyCapacity(String strDriveName, int[] nSectors);
   private native int LockCd( int handle );
   private native int UnlockCd( int handle );
   private native int EjectCd(String strDriveName);
   private native int OpenDrive( String strName, boolean bForWriting, boolean bFloppy ) ;
   private native void CloseDrive ( int handle, boolean bRemoveAccess );
   private native void SeekDrive( int handle, long offset );
   private native int ReadDrive( int handle, int nBytes, byte[] bBuffer );
   private native int ReadCdDrive( int handle, int nBytes, int cdRomType, byte[] bBuffer );
   private native int WriteDrive( int handle, int nBytes, byte[] bBuffer );
   private native int ReadSectors(int handle, int nBytes, int nSectorSize, int nSectorOffset, byte [] bBuffer);
   private native int WriteSectors(int handle, int nStartSector, int nSectorSize, short sNumSectors, byte [] bBuffer);

   public native boolean isFloppyWritable(int handle);
   /**
    * Ignores the drive name and asks the native check about the open handle alone; like the native
    * overload, it does not check the loaded flag.
    */
   public boolean isFloppyWritable(String strDrive, int handle)
   {
      return isFloppyWritable(handle);
   }
   /**
    * Callers reach this without the loaded-flag check, so the library must already be loaded.
    */
   public native boolean isDeviceWritable(int handle);

   //Java functions
   public void initLib() throws ExceptionRequestFailed
   {
       Trace.logInfo( TRACE_CONTEXT, "Loading avmWin32Lib.dll" );

      try
      {
         // The JVM maps the bare name to the platform library file and searches java.library.path
         // for it.
         System.loadLibrary( "avmWin32Lib" );
         // Set only after loadLibrary returns; every catch below leaves the flag false and throws.
         m_bavmWin32LibLoaded = true;
         Trace.logInfo( TRACE_CONTEXT, "avmWin32Lib.dll Loaded successfully" );
      }
      catch (LinkageError e)
      {
         Trace.logError( TRACE_CONTEXT, "LinkageError" );
         throw new ExceptionRequestFailed("avmWin32Lib.dll Linkage Error");
      }
      catch (SecurityException e)
      {
         Trace.logError( TRACE_CONTEXT, "SecurityException" );
         throw new ExceptionRequestFailed("avmWin32Lib.dll Security Exception");
      }
      catch (Exception e)
      {
         // SecurityException is an Exception subclass, so its clause must come before this generic
         // one; LinkageError is an Error and is not covered here, hence its own clause.
         Trace.logError( TRACE_CONTEXT, " FAILED to load acvvWin32Lib.dll", e);
         throw new ExceptionRequestFailed("FAILED to load avmWin32Lib.dll");
      }
   }//end initLib()

    // Not implemented; always reports zero bytes read
    public int readDrive( int nSectorSize, int nSectorOffset, byte[] bBuffer ) throws ExceptionRequestFailed
    {
        // There is no loaded-flag check either, so this returns 0 even before initLib.
        return 0;
    }

    public int findDrives( String  [] bstrDrives, String [] bstrTypes ) throws ExceptionRequestFailed
    {
        String[] strDriveList;
        String[] strDriveTypeList;
        int nDrives = 0;

        if( !m_bavmWin32LibLoaded )
        {
            Trace.logError( TRACE_CONTEXT, "findDrives Failed - DLL Not Loaded" );
            throw new ExceptionRequestFailed();
        }

        try
        {
            Trace.logInfo( TRACE_CONTEXT, "Calling avmWin32Lib.dll to find drives" );
            //allocate space for results
            strDriveList = new String[20];
            strDriveTypeList = new String[20];

            // FindDrives fills both 20-slot scratch arrays in parallel and returns how many
            // leading entries are valid.
            nDrives = FindDrives( strDriveList, strDriveTypeList );

            Trace.logInfo( TRACE_CONTEXT, "Returned from avmWin32Lib.dll to find drives nDrives="+nDrives );
            //load return parms into their string arrays, in reverse order
            for ( int i=0; i<nDrives;++i)
            {
                // Copies in reverse while keeping drive and type pairs aligned: with nDrives = 3,
                // native slots 2, 1, 0 go to caller slots 0, 1, 2. Caller arrays need at least
                // nDrives slots; a shorter one throws inside the try and surfaces as
                // ExceptionRequestFailed.
                bstrDrives[i] = strDriveList[nDrives-i-1];
                bstrTypes[i] = strDriveTypeList[nDrives-i-1];
            }

        }
        catch (Exception e)
        {
            Trace.logError( TRACE_CONTEXT, "findDrives Failed", e );
            throw new ExceptionRequestFailed();
        }

        // When nDrives is 0, both caller arrays are left untouched.
        return (nDrives);
    }


    // Returns true when the native check reports a nonzero result
    public boolean storageCheckVerify(String  strDrive) throws ExceptionRequestFailed
    {
        int nRet=0;

        if( !m_bavmWin32LibLoaded )
        {
            Trace.logError( TRACE_CONTEXT, "storageCheckVerify Failed - DLL Not Loaded" );
            throw new ExceptionRequestFailed();
        }

        try
        {
            Trace.logInfo( TRACE_CONTEXT, "Calling avmWin32Lib.dll to do storage check verify" );
            // No answer array is passed, so the result rests only on the native return code.
            nRet = StorageCheckVerify( strDrive, null );
        }
        catch (Exception e)
        {
            Trace.logError( TRACE_CONTEXT, "storageCheckVerify Failed", e );
            throw new ExceptionRequestFailed();
        }

        return (nRet!=0);
    }

    public boolean hasAccessRights(String strHost) throws ExceptionRequestFailed
    {
    	// Grants access for any host, including null, without touching the native library.
    	return (true);
    }


    public int getCdCapacity(String  strDrive, int [] totalSectors) throws ExceptionRequestFailed
    {
        int nRet=0;

        if( !m_bavmWin32LibLoaded )
        {
            Trace.logError( TRACE_CONTEXT, "getCdCapacity Failed - DLL Not Loaded" );
            throw new ExceptionRequestFailed();
        }

        try
        {
            Trace.logInfo( TRACE_CONTEXT, "Calling avmWin32Lib.dll to do getCdCapacity" );
            // totalSectors is an out-parameter the native side fills; its status code is handed
            // back unchanged.
            nRet = GetCdCapacity( strDrive,  totalSectors);
        }
        catch (Exception e)
        {
            Trace.logError( TRACE_CONTEXT, "getCdCapacity Failed", e );
            throw new ExceptionRequestFailed();
        }

        return (nRet);
    }

    public int getCdToc(String  strDrive, byte [] toc) throws ExceptionRequestFailed
    {
        int nRet=0;

        if( !m_bavmWin32LibLoaded )
        {
            Trace.logError( TRACE_CONTEXT, "getCdToc Failed - DLL Not Loaded" );
            throw new ExceptionRequestFailed();
        }

        try
        {
            Trace.logInfo( TRACE_CONTEXT, "Calling avmWin32Lib.dll to do getCdToc" );
            // toc must be allocated by the caller for the native side to write into; the status
            // code is returned as is.
            nRet = GetCdToc( strDrive,  toc);
        }
        catch (Exception e)
        {
            Trace.logError( TRACE_CONTEXT, "getCdToc Failed", e );
            throw new ExceptionRequestFailed();
        }

        return (nRet);
    }



    public int getFloppyCapacity(String  strDrive, int [] nSectors) throws ExceptionRequestFailed
    {
        int nRet=0;

        if( !m_bavmWin32LibLoaded )
        {
            Trace.logError( TRACE_CONTEXT, "getFloppyCapacity Failed - DLL Not Loaded" );
            throw new ExceptionRequestFailed();
        }

        try
        {
            Trace.logInfo( TRACE_CONTEXT, "Calling avmWin32Lib.dll to do getFloppyCapacity" );
            // nSectors is an out-parameter filled natively; the native status is returned
            // unchanged.
            nRet = GetFloppyCapacity( strDrive,  nSectors);
        }
        catch (Exception e)
        {
            Trace.logError( TRACE_CONTEXT, "getFloppyCapacity Failed", e );
            throw new ExceptionRequestFailed();
        }

        return (nRet);
    }

    // Returns -1 when the drive could not be opened
     public int lockCd(String strDrive) throws ExceptionRequestFailed
     {
     	if( !m_bavmWin32LibLoaded )
     	{
     		Trace.logError( TRACE_CONTEXT, "lockCd Failed - DLL Not Loaded" );
     		throw new ExceptionRequestFailed();
     	}
     	int result = -1;
     	try
     	{
     		Trace.logInfo( TRACE_CONTEXT, "Calling avmWin32Lib.dll to do lockCd " + strDrive );
     		// Opens a temporary handle that is neither for writing nor a floppy just for the lock;
     		// only a positive handle counts as opened, so 0 or a negative value leaves result at
     		// -1.
     		int handle = OpenDrive( strDrive, false, false );
    		if(handle > 0){
    			result = LockCd(handle);
    			// Closed right after locking with bRemoveAccess false, so the caller never holds
    			// this handle.
    			CloseDrive(handle, false);
    		}
     	}
     	catch (Exception e)
     	{
     		Trace.logError( TRACE_CONTEXT, "lockCd Failed", e );
     		throw new ExceptionRequestFailed();
     	}
     	return(result);
     }


     public int unlockCd(String strDrive) throws ExceptionRequestFailed
     {
     	if( !m_bavmWin32LibLoaded )
     	{
     		Trace.logError( TRACE_CONTEXT, "unlockCd Failed - DLL Not Loaded" );
     		throw new ExceptionRequestFailed();
     	}
     	int result = -1;

     	try
     	{
     		Trace.logInfo( TRACE_CONTEXT, "Calling avmWin32Lib.dll to do unlockCd" );
     		// Same sequence as lockCd: temporary handle, unlock, close; a handle of 0 or below
     		// returns -1.
     		int handle = OpenDrive( strDrive, false, false );
    		if(handle > 0){
    			result = UnlockCd(handle);
    			CloseDrive(handle, false);
    		}
     	}
     	catch (Exception e)
     	{
     		Trace.logError( TRACE_CONTEXT, "unlockCd Failed", e );
     		throw new ExceptionRequestFailed();
     	}
     	return(result);
     }


     public int ejectCd(String strDrive) throws ExceptionRequestFailed
     {
     	Trace.logInfo( TRACE_CONTEXT, "avmWin32Library.ejectCd ()" );
     	if( !m_bavmWin32LibLoaded )
     	{
     		Trace.logError( TRACE_CONTEXT, "ejectCd Failed - DLL Not Loaded" );
     		throw new ExceptionRequestFailed();
     	}
     	int result = -1;

     	try
     	{
     		Trace.logInfo( TRACE_CONTEXT, "Calling avmWin32Lib.dll to do ejectCd" );
     		// Ejects by drive name without opening a handle first, unlike lockCd and unlockCd.
     		result = EjectCd(strDrive);
     	}
     	catch (Exception e)
     	{
     		Trace.logError( TRACE_CONTEXT, "ejectCd Failed", e );
     		throw new ExceptionRequestFailed();
     	}
     	return(result);
     }


    public int openDrive( String strDrive, boolean bForWriting, boolean bFloppy ) throws ExceptionRequestFailed
    {
        int nFile = -1;
        if( !m_bavmWin32LibLoaded )
        {
            Trace.logError( TRACE_CONTEXT, "openDrive Failed - DLL Not Loaded" );
            throw new ExceptionRequestFailed();
        }

        try
        {
            Trace.logInfo( TRACE_CONTEXT, "*** Calling avmWin32Lib.dll to do openDrive" );
            // The value is returned exactly as OpenDrive yields it; lockCd and unlockCd treat only
            // values above 0 as usable handles.
            nFile = OpenDrive( strDrive,  bForWriting, bFloppy );
        }
        catch (Exception e)
        {
            Trace.logError( TRACE_CONTEXT, "openDrive Failed", e );
            throw new ExceptionRequestFailed();
        }

        return (nFile);

    }//end openDrive()

    public void closeDrive ( int hFile, boolean bRemoveAccess ) throws ExceptionRequestFailed
    {
        if( !m_bavmWin32LibLoaded )
        {
            Trace.logError( TRACE_CONTEXT, "closeDrive Failed - DLL Not Loaded" );
            throw new ExceptionRequestFailed();
        }

        try
        {
            Trace.logInfo( TRACE_CONTEXT, "*** Calling avmWin32Lib.dll to do closeDrive" );
            // bRemoveAccess is forwarded as given; the one-argument overload always passes false.
            CloseDrive( hFile, bRemoveAccess );
        }
        catch (Exception e)
        {
            Trace.logError( TRACE_CONTEXT, "closeDrive Failed", e );
            throw new ExceptionRequestFailed();
        }

    }

    public void closeDrive ( int hFile ) throws ExceptionRequestFailed
    {
        closeDrive( hFile, false );
    }

    public void seekDrive( int hFile, long nSector ) throws ExceptionRequestFailed
    {
        if( !m_bavmWin32LibLoaded )
        {
            Trace.logError( TRACE_CONTEXT, "seekDrive Failed - DLL Not Loaded" );
            throw new ExceptionRequestFailed();
        }

        try
        {
            // nSector is passed unchanged as the native offset argument; no scaling by sector size
            // happens in Java.
            SeekDrive( hFile, nSector );
        }
        catch (Exception e)
        {
            Trace.logError( TRACE_CONTEXT, "seekDrive Failed", e );
            throw new ExceptionRequestFailed();
        }

    }


    public int readDrive( int hFile, byte[] bBuffer ) throws ExceptionRequestFailed
    {
        int nRead = 0;

        if( !m_bavmWin32LibLoaded )
        {
            Trace.logError( TRACE_CONTEXT, "readDrive Failed - DLL Not Loaded" );
            throw new ExceptionRequestFailed();
        }

        try
        {
            // The read size is bBuffer.length, so callers choose how much to read by sizing the
            // buffer; the native count is returned as is.
            nRead = ReadDrive( hFile, bBuffer.length, bBuffer );
        }
        catch (Exception e)
        {
            Trace.logError( TRACE_CONTEXT, "readDrive Failed", e );
            throw new ExceptionRequestFailed();
        }

        return ( nRead );
    }

    public int readDrive( int hFile, int nSectorOffset, int nSectorSize, byte[] bBuffer ) throws ExceptionRequestFailed
    {
        int nRead = 0;

        if( !m_bavmWin32LibLoaded )
        {
            Trace.logError( TRACE_CONTEXT, "readDrive Failed - DLL Not Loaded" );
            throw new ExceptionRequestFailed();
        }

        Trace.logInfo( TRACE_CONTEXT, "Calling avmWin32Lib.dll to do ReadSectors" );

        // Argument order differs between the two layers: this method receives offset before sector
        // size, while ReadSectors takes length, sector size, then offset.
        nRead = ReadSectors(hFile,bBuffer.length, nSectorSize, nSectorOffset, bBuffer);

        return ( nRead );
    }

    // Not supported by avmWin32Lib.dll; logs an error and returns 0
    public int readDriveEx( int hFile, int nReadSize, int nReadStartSec, int option, byte[] bBuffer ) throws ExceptionRequestFailed
    {
        Trace.logError( TRACE_CONTEXT, "readDrive(5 args) Not supported for Windows" );
        return 0;
    }

    // Reads from a CD device through ReadCdDrive in the native library
    public int readCDDevice(int hFile, int cdRomType, byte[] bBuffer) throws ExceptionRequestFailed
    {
      	int nRead = 0;

      	if( !m_bavmWin32LibLoaded )
        {
          	Trace.logError( TRACE_CONTEXT, "readDrive Failed - DLL Not Loaded" );
          	throw new ExceptionRequestFailed();
        }

     	// The request size is bBuffer.length and cdRomType is forwarded unchanged.
     	nRead = ReadCdDrive( hFile, bBuffer.length, cdRomType, bBuffer );

      	return ( nRead );
    }

    public int writeDrive( int hFile, byte[] bBuffer ) throws ExceptionRequestFailed
    {
        int nWritten = 0;

        if( !m_bavmWin32LibLoaded )
        {
            Trace.logError( TRACE_CONTEXT, "writeDrive Failed - DLL Not Loaded" );
            throw new ExceptionRequestFailed();
        }

        try
        {
            // Writes bBuffer.length bytes; the written count comes back from the native side
            // unchanged.
            nWritten = WriteDrive( hFile, bBuffer.length, bBuffer );
        }
        catch (Exception e)
        {
            Trace.logError( TRACE_CONTEXT, "writeDrive Failed", e );
            throw new ExceptionRequestFailed();
        }

        return ( nWritten );
    }

    // Writes at most 32768 bytes per native call and recurses for the rest
    public int writeSectors(int nHandle, int nStartSector, int nSectorSize, int nNumSectors, byte[] buffer) throws ExceptionRequestFailed
    {
    	int nWritten = 0;
    	if(!m_bavmWin32LibLoaded){
    		Trace.logError(TRACE_CONTEXT, "writeDrive Failed - DLL Not Loaded");
    		throw new ExceptionRequestFailed("Native library not loaded.");
    	}

    	if(buffer.length > 32768){
    		Trace.logInfo(TRACE_CONTEXT, "Calling native WriteSectors for 32768 bytes.");
    		// nWritten starts at 0, so this adds the first chunk's native count; a negative count
    		// throws before any recursion.
    		nWritten += WriteSectors(nHandle, nStartSector, nSectorSize, (short)32768,buffer);
    		if(nWritten < 0){
    			throw new ExceptionRequestFailed("writeSectors failed");
    		}
    		// The tail past the first 32768 bytes is copied into a new array for the recursive
    		// call.
    		byte [] remainBuffer = new byte[buffer.length - 32768];
    		System.arraycopy(buffer, 32768, remainBuffer, 0, buffer.length - 32768 );
    		Trace.logInfo(TRACE_CONTEXT, "Recursively calling writeSectors for " + remainBuffer.length + " bytes.");
    		// Advances the start sector by 32768 / nSectorSize. With 2048-byte sectors that is 16,
    		// so a 70000-byte buffer is written as 32768 bytes at S, 32768 at S+16 and 4464 at
    		// S+32. An nSectorSize of 0 throws ArithmeticException here.
    		int remaining = writeSectors(nHandle, nStartSector + 32768/nSectorSize, nSectorSize, buffer.length - 32768, remainBuffer);
    		if(remaining < 0){
    			throw new ExceptionRequestFailed("writeSectors failed");
    		}
    		else{
    			// The total is the sum of every chunk's native count.
    			nWritten += remaining;
    		}
    	}
    	else{
    		// Buffers of 32768 bytes or fewer take one native call; an empty buffer still reaches
    		// the native side with length 0.
    		nWritten = WriteSectors(nHandle, nStartSector, nSectorSize, (short)buffer.length,buffer);
    		if(nWritten < 0){
    			throw new ExceptionRequestFailed("writeSectors failed");
    		}
    	}

    	return(nWritten);
    }


    // avmWin32Lib.dll has no image creation
    public int createImage( LocalDrives ld, String drivePath, String[] ImagePath ) throws ExceptionRequestFailed
    {
        // Always throws, so callers must treat image creation as unavailable through this library.
        throw new ExceptionRequestFailed("Create Image not supported");
    }
}
