/*
 * Wraps a native drive-access library behind Java methods for finding drives, querying CD and
 * floppy media, locking CDs, and opening, seeking, reading and writing drives by an int handle.
 * initLib must run first: it loads the library and sets the shared static libraryLoaded flag,
 * which every native-backed method checks. When JFrameVirtualMedia.H is false, those methods throw
 * ExceptionRequestFailed if the flag is unset, log, call the private native counterpart, and turn
 * any Exception into ExceptionRequestFailed. When H is true, most of them skip the native call and
 * report 1 or true if loaded, else 0 or false; closeDrive and seekDrive ignore H.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

public class avmSolarisLibrary implements InterfaceNativeLibrary {

	/**
	 * Shared by all instances and set only in initLib after loadLibrary returns normally; nothing
	 * here ever sets it back to false.
	 */
	static boolean libraryLoaded = false;

	private native int FindDrives( String[] driveNames, 
								   String[] driveInfo );

	private native int StorageCheckVerify( String drivePath, 
										   int[] result );

	private native int HasAccessRights( String drivePath );

	private native int GetCdCapacity( String drivePath, 
									  int[] capacity );
	
	private native int GetCdToc( String drivePath, 
								 byte[] buffer );

	private native int GetFloppyCapacity( String drivePath, 
										  int[] capacity );
	
	private native int LockCd( String drivePath );

	private native int UnlockCd( String drivePath );

	private native int OpenDrive( String drivePath, boolean firstFlag, boolean secondFlag );
								    
	private native void CloseDrive( int handle );
	
	private native void SeekDrive( int handle, long offset );
	
	private native int ReadDrive( int handle, int length, byte[] buffer );

	private native int WriteDrive( int handle, int length, byte[] buffer );

	public native boolean isFloppyWritable(int handle);
	public native boolean isDeviceWritable(int handle);


	public void initLib() throws ExceptionRequestFailed 
	{
		// Logs a JVM system property value before the load attempt, so a failed load can be read
		// against it in the trace.
		Trace.logInfo( decodeString(""), decodeString( "" ) + System.getProperty( decodeString("") ) );
		
		try
		{
			// System.loadLibrary maps the name to the platform file name and searches
			// java.library.path; it throws UnsatisfiedLinkError, which is a LinkageError, if no
			// file is found or it will not link, and SecurityException if loading is not
			// permitted.
			System.loadLibrary( decodeString(""));
			
			// Set only after a successful load, so any failure path above leaves the flag false
			// and later calls keep throwing.
			libraryLoaded = true;
			Trace.logInfo( decodeString(""), decodeString(""));
		}
		catch( LinkageError e )
		{
			// Every failure is rethrown as ExceptionRequestFailed, so callers handle one exception
			// type; the original cause reaches only the log.
			Trace.logError( decodeString(""), decodeString("") + e.getMessage(), e);
			throw new ExceptionRequestFailed( decodeString("") );
		}
		catch( SecurityException e )
		{
			Trace.logError( decodeString(""), decodeString("") + e.getMessage(), e);
			throw new ExceptionRequestFailed( decodeString("") );
		}
		catch( Exception e )
		{
			Trace.logError( decodeString(""), decodeString(""), e);
			throw new ExceptionRequestFailed( decodeString("") );
		}
	}

	public int readCDDevice(int handle, int length, byte[] buffer) throws ExceptionRequestFailed
	{
		return 0;
	}

	public int readDrive(int handle, int sector, int count,
			byte[] buffer) throws ExceptionRequestFailed {
		return 0;
	}
		
	public int findDrives( String[] driveNames, 
						   String[] driveInfo ) throws ExceptionRequestFailed
	{
		// starts out as the load state and is replaced by the native result
		int retValue = libraryLoaded ? 1 : 0;
		
		// This guard recurs in most methods below. With H true and the library loaded, the method
		// returns 1 and never touches driveNames or driveInfo; with H true and no library, it
		// returns 0 without throwing.
		if ( !JFrameVirtualMedia.H ) {
			if ( !libraryLoaded )
			{
				Trace.logError( decodeString(""), decodeString("") );
				throw new ExceptionRequestFailed();
			}
		
			try
			{
				Trace.logInfo( decodeString(""), decodeString( "" ) );
				// Only Exception subclasses are caught and wrapped; an Error thrown from the
				// native call passes through unchanged.
				retValue = FindDrives( driveNames, driveInfo );
			}
			catch( Exception e )
			{
				Trace.logError( decodeString(""), decodeString(""), e);
				throw new ExceptionRequestFailed();
			}
		}
		
		try
		{
			// The result is logged on both paths, whether it came from the native call or from the
			// load state.
			Trace.logInfo( decodeString(""), decodeString("") + retValue);
			
			return retValue;
		}
		catch( Exception e )
		{
			Trace.logError( decodeString(""), decodeString(""), e);
			throw new ExceptionRequestFailed();
		}
	}

	public boolean storageCheckVerify( String drivePath ) throws ExceptionRequestFailed
	{
		int retValue = libraryLoaded ? 1 : 0;
		
		if ( !JFrameVirtualMedia.H ) {
			if ( !libraryLoaded )
			{
				Trace.logError( decodeString(""), decodeString("") );
				throw new ExceptionRequestFailed();
			}
			
			try
			{
				Trace.logInfo( decodeString(""), decodeString( "" ) );
				// A null result array is passed, so the outcome is read only from the native
				// return value.
				retValue = StorageCheckVerify( drivePath, null );
			}
			catch( Exception e )
			{
				Trace.logError( decodeString(""), decodeString(""), e);
				throw new ExceptionRequestFailed();
			}
		}
		
		// Any nonzero value, negative ones included, maps to true; when H is true this is simply
		// whether the library loaded.
		return (retValue != 0);
	}
	
	public boolean hasAccessRights( String drivePath ) throws ExceptionRequestFailed
	{
		int retValue = libraryLoaded ? 1 : 0;
		
		if ( !JFrameVirtualMedia.H ) {
			if ( !libraryLoaded )
			{
				Trace.logError( decodeString(""), decodeString("") );
				throw new ExceptionRequestFailed();
			}
			
			try
			{
				Trace.logInfo( decodeString(""), decodeString( "" ) );
				retValue = HasAccessRights( drivePath );
			}
			catch( Exception e )
			{
				Trace.logError( decodeString(""), decodeString(""), e);
				throw new ExceptionRequestFailed();
			}
		}
		
		// Same mapping as storageCheckVerify: nonzero means true.
		return (retValue != 0);
	}

	public int getCdCapacity( String drivePath, 
							  int[] capacity ) throws ExceptionRequestFailed
	{
		int retValue = libraryLoaded ? 1 : 0;
		
		if ( !JFrameVirtualMedia.H ) {
			if ( !libraryLoaded )
			{
				Trace.logError( decodeString(""), decodeString("") );
				throw new ExceptionRequestFailed();
			}

			try
			{ 
				Trace.logInfo( decodeString(""), decodeString("") );
				// The capacity array goes to the native call as given; when the native call is
				// skipped, this method leaves it untouched and returns 1 or 0.
				retValue = GetCdCapacity( drivePath, 
										  capacity );
			}
			catch( Exception e )
			{
				Trace.logError( decodeString(""), decodeString(""), e);
				throw new ExceptionRequestFailed();
			}
		}
		
		return retValue;
	}

	public int getCdToc( String drivePath, 
						 byte[] buffer ) throws ExceptionRequestFailed
	{
		int retValue = libraryLoaded ? 1 : 0;
		
		if ( !JFrameVirtualMedia.H ) {
			if ( !libraryLoaded )
			{
				Trace.logError( decodeString(""), decodeString("") );
				throw new ExceptionRequestFailed();
			}
			
			try
			{
				Trace.logInfo( decodeString(""), decodeString("" ) );
				// The caller's buffer is handed over as is, with no size check here; on the H path
				// it is left as it was.
				retValue = GetCdToc( drivePath, 
									 buffer );
			}
			catch( Exception e )
			{
				Trace.logError( decodeString(""), decodeString(""), e);
				throw new ExceptionRequestFailed();
			}
		}
		
		return retValue;
	}

	public int getFloppyCapacity( String drivePath, 
								  int[] capacity ) throws ExceptionRequestFailed
	{
		int retValue = libraryLoaded ? 1 : 0;
		
		if ( !JFrameVirtualMedia.H ) {
			if ( !libraryLoaded )
			{
				Trace.logError( decodeString(""), decodeString("") );
				throw new ExceptionRequestFailed();
			}
			
			try
			{
				Trace.logInfo( decodeString(""), decodeString("") );
				// Follows getCdCapacity: the array passes straight through and the native int is
				// returned unchanged.
				retValue = GetFloppyCapacity( drivePath, 
											  capacity );
			}
			catch( Exception e )
			{
				Trace.logError( decodeString(""), decodeString(""), e);
				throw new ExceptionRequestFailed();
			}
		}
		
		return retValue;
	}

	public int lockCd( String drivePath ) throws ExceptionRequestFailed
	{
		int retValue = libraryLoaded ? 1 : 0;
		
		if ( !JFrameVirtualMedia.H ) {
			if ( !libraryLoaded )
			{
				Trace.logError( decodeString(""), decodeString("") );
				throw new ExceptionRequestFailed();
			}
			
			try
			{
				Trace.logInfo( decodeString(""), decodeString( "" ) );
				// The native return value is passed back raw; this method does not interpret it.
				retValue = LockCd( drivePath );
			}
			catch( Exception e )
			{
				Trace.logError( decodeString(""), decodeString(""), e);
				throw new ExceptionRequestFailed();
			}
		}
		
		return retValue;
	}
	
	public int unlockCd( String drivePath ) throws ExceptionRequestFailed
	{
		int retValue = libraryLoaded ? 1 : 0;
		
		if ( !JFrameVirtualMedia.H ) {
			if ( !libraryLoaded )
			{
				Trace.logError( decodeString(""), decodeString("") );
				throw new ExceptionRequestFailed();
			}
			
			try
			{
				Trace.logInfo( decodeString(""), decodeString( "" ) );
				retValue = UnlockCd( drivePath );
			}
			catch( Exception e )
			{
				Trace.logError( decodeString(""), decodeString(""), e);
				throw new ExceptionRequestFailed();
			}
		}
		
		return retValue;
	}

	public int ejectCd( String drivePath ) throws ExceptionRequestFailed
	{
		Trace.logInfo( decodeString(""), decodeString("") );
		
		int retValue = libraryLoaded ? 1 : 0;
		
		if ( !JFrameVirtualMedia.H ) {
			if ( !libraryLoaded )
			{
				Trace.logError( decodeString(""), decodeString("") );
				throw new ExceptionRequestFailed();
			}
			
			try
			{
				Trace.logInfo( decodeString(""), decodeString( "" ) );
				// there is no native eject call on this platform
				retValue = 0;
			}
			catch( Exception e )
			{
				Trace.logError( decodeString(""), decodeString(""), e);
				throw new ExceptionRequestFailed();
			}
		}
		
		return retValue;
	}

	/**
	 * Has no native call. With H false it returns false once the load check passes; with H true it
	 * returns the load state.
	 */
	public boolean lockFile( String drivePath ) throws ExceptionRequestFailed
	{
		boolean retValue = libraryLoaded;
		
		if ( !JFrameVirtualMedia.H ) {
			if ( !libraryLoaded )
			{
				Trace.logError( decodeString(""), decodeString("") );
				throw new ExceptionRequestFailed();
			}
		
			retValue = false;
		}
		
			return retValue;
	}

	public int openDrive( String drivePath, 
				           	 boolean firstFlag, 
				           	 boolean secondFlag ) throws ExceptionRequestFailed
	{
		int retValue = libraryLoaded ? 1 : 0;

		if ( !JFrameVirtualMedia.H ) {
			if ( !libraryLoaded )
			{
				Trace.logError( decodeString(""), decodeString("") );
				throw new ExceptionRequestFailed();
			}
		
			try
			{
				Trace.logInfo( decodeString(""), decodeString( "" ) );
				// Both flags are forwarded untouched, and the int result is returned without any
				// check on its value.
				retValue = OpenDrive( drivePath, 
									  firstFlag,
									  secondFlag );
			}
			catch( Exception e )
			{
				Trace.logError( decodeString(""), decodeString(""), e);
				throw new ExceptionRequestFailed();
			}
		}

		return retValue;
	}

	public void closeDrive( int handle ) throws ExceptionRequestFailed
	{
		// There is no H guard here, so closing always needs the loaded library even when the other
		// methods would skip it.
		if ( !libraryLoaded )
		{
			Trace.logError( decodeString(""), decodeString("") );
			throw new ExceptionRequestFailed();
		}
		
		try
		{
			Trace.logInfo( decodeString(""), decodeString("") );	
			CloseDrive( handle );
		}
		catch( Exception e )
		{
			Trace.logError( decodeString(""), decodeString(""), e);
			throw new ExceptionRequestFailed();
		}
	}
	
	public void seekDrive( int handle, 
						   long offset) throws ExceptionRequestFailed
	{
		if ( !libraryLoaded )
		{
			Trace.logError( decodeString(""), decodeString("") );
			throw new ExceptionRequestFailed();
		}
		
		try		
		{
			// The full 64-bit offset is forwarded. Unlike closeDrive, a successful seek writes
			// nothing to the log.
			SeekDrive( handle, 
					   offset );
		}
		catch( Exception e )
		{
			Trace.logError( decodeString(""), decodeString(""), e);
			throw new ExceptionRequestFailed();
		}
	}

	public int readDrive( int handle, 
						  byte[] buffer ) throws ExceptionRequestFailed
	{
		int retValue = libraryLoaded ? 1 : 0;
		
		if ( !JFrameVirtualMedia.H ) {
			if ( !libraryLoaded )
			{
				Trace.logError( decodeString(""), decodeString("") );
				throw new ExceptionRequestFailed();
			}
			
			try		
			{
				// The length sent is always the whole buffer, so a 2048-byte array asks for 2048
				// bytes. A null buffer throws NullPointerException inside the try, and it is
				// rethrown as ExceptionRequestFailed.
				retValue = ReadDrive( handle, 
									  buffer.length, 
									  buffer );
			}
			catch( Exception e )
			{
				Trace.logError( decodeString(""), decodeString(""), e);
				throw new ExceptionRequestFailed();
			}
		}
		
		return retValue;
	}

	public int readDrive( int handle, 
				           	 int length,
				           	byte[] buffer ) throws ExceptionRequestFailed
	{
		throw new ExceptionRequestFailed();
	}

	public int writeDrive( int handle, 
						   byte[] buffer ) throws ExceptionRequestFailed
	{
		int retValue = libraryLoaded ? 1 : 0;
		
		if ( !JFrameVirtualMedia.H ) {
			if ( !libraryLoaded )
			{
				Trace.logError( decodeString(""), decodeString("") );
				throw new ExceptionRequestFailed();
			}
			
			try		
			{
				// As in readDrive, the whole buffer length is sent, and a null buffer ends as
				// ExceptionRequestFailed; on the H path nothing is written and the load state is
				// returned.
				retValue = WriteDrive( handle, 
									   buffer.length, 
									   buffer );
			}
			catch( Exception e )
			{
				Trace.logError( decodeString(""), decodeString(""), e);
				throw new ExceptionRequestFailed();
			}
		}
		
		return retValue;
	}

	public int writeSectors(int handle, int sector, int count, int sectorSize, byte[] buffer)
	{
		return 0;
	}

	private static String decodeString(String encoded) 
	{
		// toCharArray gives a new array, so the input string is unchanged; a null argument throws
		// NullPointerException here.
		char[] chars = encoded.toCharArray();
		for (int i = 0, length = chars.length;i < length;i++) {
	      int key;
	      // The key cycles through five values by position: index 7 gives 7 % 5 = 2 and uses 69,
	      // and index 10 starts the cycle again at 63.
	      switch (i % 5) {
	      case 0:
	    	  key = 63;
	    	  break;
	      case 1:
	    	  key = 117;
	    	  break;
	      case 2:
	    	  key = 69;
	    	  break;
	      case 3:
	    	  key = 100;
	    	  break;
	      default:
	    	  key = 19;
	    	  break;
	      }
	      // XOR is its own inverse, so passing a result back through this method restores the
	      // input; the keys are all below 128, so only the low seven bits of each char can change.
	      chars[i] = (char) (chars[i] ^ key);
	    }
	    return new String(chars);
	}

}
