/*
 * Wraps a set of native drive and media routines behind public methods that log each call, check a
 * shared load flag and turn exceptions into ExceptionRequestFailed. initLib loads the native
 * library and sets the static libraryLoaded flag, which the wrappers read, so it must succeed
 * before any wrapper can reach native code. Most wrappers share one pattern: they throw if
 * JFrameVirtualMedia.H is false and the library is not loaded, call the native routine only when H
 * is false, and otherwise return 1 or 0 taken from the load flag. closeDrive and seekDrive ignore
 * H and check only the flag. Log texts and the library name pass through decodeString.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

/**
 * Its only field is the static load flag, so every instance sees the same result of initLib.
 */
public class avmMacOSXLibrary implements InterfaceNativeLibrary
{
    
    // Private Methods //

    private native int FindDrives( String[] strDrives, String[] strNames );
    
    /**
     * The storageCheckVerify wrapper passes null for ret and uses only the returned int, treating
     * any nonzero value as true.
     */
    private native int StorageCheckVerify(String strDrLetter, int[] ret);
    
    /**
     * Any nonzero return becomes true in hasAccessRights.
     */
    private native int HasAccessRights(String strDrLetter);
    
    /**
     * The wrapper hands the caller's array through unchanged and returns only this int.
     */
    private native int GetCdCapacity( String strDrLetter, int[] nCapacity );
    
    /**
     * The caller's pToc buffer is passed straight through, and the wrapper returns this int as its
     * own result.
     */
    private native int GetCdToc( String strDrLetter, byte[] pToc );
    
    /**
     * Used like GetCdCapacity, with the caller's array passed through and this int returned.
     */
    private native int GetFloppyCapacity(String strDrLetter, int[] nCapacity);
    
    private native int LockCd( String strDrLetter );
    
    private native int UnlockCd( String strDrLetter );
    
    /**
     * openDrive passes its isReadOnly argument into the deviceRead parameter.
     */
    private native int OpenDrive( String strDrLetter, boolean deviceRead, boolean isExclusive );
    
    private native void CloseDrive( int nHandle );

    /**
     * seekDrive forwards its long offset unchanged, with no logging on success.
     */
    private native void SeekDrive( int nHandle, long ulOffsetLo );

    /**
     * readDrive(int, byte[]) fills nSectors with pImage.length, the buffer's length in bytes.
     */
    private native int ReadDrive( int nHandle, int nSectors, byte[] pImage );
    
    /**
     * writeDrive(int, byte[]) fills nSectors with pImage.length in the same way.
     */
    private native int WriteDrive( int nHandle, int nSectors, byte[] pImage );
    
    /**
     * This and isDeviceWritable are public and unwrapped, so callers skip the load-flag check and
     * the exception translation that the other methods apply.
     */
    public native boolean isFloppyWritable(int h);
    
    public native boolean isDeviceWritable(int h);
    
                           
    // Static Members //
    
    static boolean libraryLoaded = false;
    
    // Public Methods //
    
    // initLib
    public void initLib() throws ExceptionRequestFailed
    {
        // Logs before loading, appending the value of a system property whose name also comes from
        // decodeString.
        Trace.logInfo(decodeString(""), decodeString("") + System.getProperty(decodeString("")));
        
        try
        {
            // System.loadLibrary maps the bare name to a platform file name and searches
            // java.library.path for it.
            System.loadLibrary(decodeString(""));
        
            // The flag is set only after the load returns, so a failed load leaves it false and
            // later wrappers throw unless H is true.
            avmMacOSXLibrary.libraryLoaded = true;
            Trace.logInfo(decodeString(""), decodeString(""));
        }
        catch (LinkageError e)
        {
            // LinkageError, which includes UnsatisfiedLinkError, is an Error rather than an
            // Exception, so the last catch would not see it; it needs its own handler.
            Trace.logError(decodeString(""), decodeString("") + e.getMessage(), e);
            throw new ExceptionRequestFailed(decodeString(""));
        }
        catch (SecurityException e)
        {
            // loadLibrary throws SecurityException when a security manager denies the link; this
            // handler logs the message before rethrowing.
            Trace.logError(decodeString(""), decodeString("") + e.getMessage(), e);
            throw new ExceptionRequestFailed(decodeString(""));
        }
        catch (Exception e)
        {
            // Any other Exception is logged with its stack trace and rethrown as a request
            // failure.
            Trace.logError(decodeString(""), decodeString(""), e);
            throw new ExceptionRequestFailed(decodeString(""));
        }
    }
    
    // readCDDevice
    public int readCDDevice(int nLogicalUnit, int nOffset, byte[] pImage) throws ExceptionRequestFailed
    {
        return 0;
    }
    
    // readDrive
    public int readDrive(int nLogicalUnit, int num512ByteSectors, int nOffset, byte[] pImage) throws ExceptionRequestFailed
    {
        return 0;
    }
    
    // FindDrives
    public int findDrives(String[] strDrives, String[] strNames) throws ExceptionRequestFailed
    {
        // Returned unchanged when the native call is skipped
        int nResult = avmMacOSXLibrary.libraryLoaded ? 1 : 0;
        
        // For example, with H false and no library loaded this throws; with H true and no library
        // loaded it goes on and returns 0.
        if ((!JFrameVirtualMedia.H) && (avmMacOSXLibrary.libraryLoaded == false))
        {
            Trace.logError(decodeString(""), decodeString(""));
            throw new ExceptionRequestFailed();
        }
        
        try
        {
            // When H is true no native call is made, the arrays are left as the caller passed
            // them, and the flag-derived 1 or 0 is returned.
            if (!JFrameVirtualMedia.H)
            {
                Trace.logInfo(decodeString(""), decodeString(""));
                nResult = FindDrives( strDrives, strNames );
            }
            // Logs the count that is returned, whether it came from the native call or from the
            // flag.
            Trace.logInfo(decodeString(""), decodeString("") + nResult);
            return nResult;
        }
        catch (Exception e)
        {
            // Only Exception subclasses are translated here; an Error from the native call
            // propagates unchanged.
            Trace.logError(decodeString(""), decodeString(""), e);
            throw new ExceptionRequestFailed();
        }
    }
    
    // storageCheckVerify
    public boolean storageCheckVerify(String strDrLetter) throws ExceptionRequestFailed
    {
        // With H true and the library loaded, rc stays 1 and the method returns true without
        // touching the device.
        int rc = avmMacOSXLibrary.libraryLoaded ? 1 : 0;
        if ((!JFrameVirtualMedia.H) && (avmMacOSXLibrary.libraryLoaded == false))
        {
            
            Trace.logError(decodeString(""), decodeString(""));
            throw new ExceptionRequestFailed();
        }
        
        try
        {
            if (!JFrameVirtualMedia.H)
            {
                Trace.logInfo(decodeString(""), decodeString(""));
                rc = StorageCheckVerify( strDrLetter, null );
            }
            
            return rc != 0;
        }
        catch (Exception e)
        {
            Trace.logError(decodeString(""), decodeString(""), e);
            throw new ExceptionRequestFailed();
        }
    }
    
    // hasAccessRights
    public boolean hasAccessRights(String strDrLetter) throws ExceptionRequestFailed
    {
        // Same guard as storageCheckVerify; with H true and no library loaded this returns false.
        int rc = avmMacOSXLibrary.libraryLoaded ? 1 : 0;
        if ((!JFrameVirtualMedia.H) && (avmMacOSXLibrary.libraryLoaded == false))
        {
            
            Trace.logError(decodeString(""), decodeString(""));
            throw new ExceptionRequestFailed();
        }
        
        try
        {
            if (!JFrameVirtualMedia.H)
            {
                Trace.logInfo(decodeString(""), decodeString(""));
                rc = HasAccessRights( strDrLetter );
            }
            
            return rc != 0;
        }
        catch (Exception e)
        {
            Trace.logError(decodeString(""), decodeString(""), e);
            throw new ExceptionRequestFailed();
        }
    }
    
    // getCdCapacity
    public int getCdCapacity( String strDrLetter, int[] nCapacity ) throws ExceptionRequestFailed
    {
        // The native result, or the flag-derived 1 or 0, is returned after the try, so an
        // exception never reaches the return.
        int rc = avmMacOSXLibrary.libraryLoaded ? 1 : 0;
        if ((!JFrameVirtualMedia.H) && (avmMacOSXLibrary.libraryLoaded == false))
        {
            Trace.logError(decodeString(""), decodeString(""));
            throw new ExceptionRequestFailed();
        }

        try
        {
            if (!JFrameVirtualMedia.H)
            {
                Trace.logInfo(decodeString(""), decodeString(""));
                rc = GetCdCapacity( strDrLetter, nCapacity );
            }
        }
        catch (Exception e)
        {
            Trace.logError(decodeString(""), decodeString(""), e);
            throw new ExceptionRequestFailed();
        }
        return rc;
    }
    
    // getCdToc
    public int getCdToc( String strDrLetter, byte[] pToc ) throws ExceptionRequestFailed
    {
        // Follows the same guard and fallback; pToc is left unchanged when H is true.
        int rc = avmMacOSXLibrary.libraryLoaded ? 1 : 0;
        if ((!JFrameVirtualMedia.H) && (avmMacOSXLibrary.libraryLoaded == false))
        {
            Trace.logError(decodeString(""), decodeString(""));
            throw new ExceptionRequestFailed();
        }

        try
        {
            if (!JFrameVirtualMedia.H)
            {
                Trace.logInfo(decodeString(""), decodeString(""));
                rc = GetCdToc( strDrLetter, pToc );
            }
        }
        catch (Exception e)
        {
            Trace.logError(decodeString(""), decodeString(""), e);
            throw new ExceptionRequestFailed();
        }
        return rc;
    }
    
    // getFloppyCapacity
    public int getFloppyCapacity(String strDrLetter, int[] nCapacity) throws ExceptionRequestFailed
    {
        // Same pattern as getCdCapacity, with nCapacity untouched when H is true.
        int rc = avmMacOSXLibrary.libraryLoaded ? 1 : 0;
        if ((!JFrameVirtualMedia.H) && (avmMacOSXLibrary.libraryLoaded == false))
        {
            Trace.logError(decodeString(""), decodeString(""));
            throw new ExceptionRequestFailed();
        }

        try
        {
            if (!JFrameVirtualMedia.H)
            {
                Trace.logInfo(decodeString(""), decodeString(""));
                rc = GetFloppyCapacity( strDrLetter, nCapacity );
            }
        }
        catch (Exception e)
        {
            Trace.logError(decodeString(""), decodeString(""), e);
            throw new ExceptionRequestFailed();
        }
        return rc;
    }
    
    // lockCd
    public int lockCd( String strDrLetter ) throws ExceptionRequestFailed
    {
        // Returns the native int when H is false, otherwise 1 or 0 from the flag.
        int rc = avmMacOSXLibrary.libraryLoaded ? 1 : 0;
        if ((!JFrameVirtualMedia.H) && (avmMacOSXLibrary.libraryLoaded == false))
        {
            Trace.logError(decodeString(""), decodeString(""));
            throw new ExceptionRequestFailed();
        }

        try
        {
            if (!JFrameVirtualMedia.H)
            {
                Trace.logInfo(decodeString(""), decodeString(""));
                rc = LockCd( strDrLetter );
            }
        }
        catch (Exception e)
        {
            Trace.logError(decodeString(""), decodeString(""), e);
            throw new ExceptionRequestFailed();
        }
        return rc;
    }
    
    // unlockCd
    public int unlockCd( String strDrLetter ) throws ExceptionRequestFailed
    {
        // Mirrors lockCd with the unlock routine.
        int rc = avmMacOSXLibrary.libraryLoaded ? 1 : 0;
        if ((!JFrameVirtualMedia.H) && (avmMacOSXLibrary.libraryLoaded == false))
        {
            Trace.logError(decodeString(""), decodeString(""));
            throw new ExceptionRequestFailed();
        }

        try
        {
            if (!JFrameVirtualMedia.H)
            {
                Trace.logInfo(decodeString(""), decodeString(""));
                rc = UnlockCd( strDrLetter );
            }
        }
        catch (Exception e)
        {
            Trace.logError(decodeString(""), decodeString(""), e);
            throw new ExceptionRequestFailed();
        }
        return rc;
    }
    
    // ejectCd
    public int ejectCd( String strDrLetter ) throws ExceptionRequestFailed
    {
        // Logs before the guard, so the entry message is written even when the guard then throws.
        Trace.logInfo(decodeString(""), decodeString(""));
        int rc = avmMacOSXLibrary.libraryLoaded ? 1 : 0;
        if ((!JFrameVirtualMedia.H) && (avmMacOSXLibrary.libraryLoaded == false))
        {
            Trace.logError(decodeString(""), decodeString(""));
            throw new ExceptionRequestFailed();
        }

        try
        {
            if (!JFrameVirtualMedia.H)
            {
                Trace.logInfo(decodeString(""), decodeString(""));
                // No native routine is called: with H false the result is always 0, and with H
                // true it is 1 or 0 from the flag.
                rc = 0;
            }
        }
        catch (Exception e)
        {
            Trace.logError(decodeString(""), decodeString(""), e);
            throw new ExceptionRequestFailed();
        }
        return rc;
    }
    
    // lockFile
    public boolean lockFile( String strDrLetter ) throws ExceptionRequestFailed
    {
        // No try block is needed because nothing here can throw beyond the guard.
        boolean rc = avmMacOSXLibrary.libraryLoaded;

        if ((!JFrameVirtualMedia.H) && (avmMacOSXLibrary.libraryLoaded == false))
        {
            Trace.logError(decodeString(""), decodeString(""));
            throw new ExceptionRequestFailed();
        }

        if (!JFrameVirtualMedia.H)
        {
            // With H false the result is always false; with H true it is the load flag itself.
            rc = false;
        }
        return rc;
    }

    // openDrive
    public int openDrive( String strDrLetter, boolean isReadOnly, boolean isExclusive ) throws ExceptionRequestFailed
    {
        // The drive name and both flags are appended raw between decoded labels.
        Trace.logInfo(decodeString(""), decodeString("") + strDrLetter + decodeString("") + isReadOnly + decodeString("") + isExclusive);
        
        int rc = avmMacOSXLibrary.libraryLoaded ? 1 : 0;
        if ((!JFrameVirtualMedia.H) && (avmMacOSXLibrary.libraryLoaded == false))
        {
            Trace.logError(decodeString(""), decodeString(""));
            throw new ExceptionRequestFailed();
        }

        try
        {
            if (!JFrameVirtualMedia.H)
            {
                Trace.logInfo(decodeString(""), decodeString(""));
                // The returned int is what closeDrive, seekDrive, readDrive and writeDrive accept
                // as their handle argument.
                rc = OpenDrive( strDrLetter, isReadOnly, isExclusive );
            }
        }
        catch (Exception e)
        {
            Trace.logError(decodeString(""), decodeString(""), e);
            throw new ExceptionRequestFailed();
        }

        return rc;
    }

    // closeDrive
    public void closeDrive( int nHandle ) throws ExceptionRequestFailed
    {
        // Unlike openDrive, this checks only the load flag, so with H true and no library loaded
        // it throws instead of returning.
        if (avmMacOSXLibrary.libraryLoaded == false)
        {
            Trace.logError(decodeString(""), decodeString(""));
            throw new ExceptionRequestFailed();
        }

        try
        {
            Trace.logInfo(decodeString(""), decodeString(""));
            CloseDrive( nHandle );
        }
        catch (Exception e)
        {
            Trace.logError(decodeString(""), decodeString(""), e);
            throw new ExceptionRequestFailed();
        }
    }
    
    // seekDrive
    public void seekDrive( int nHandle, long ulOffset ) throws ExceptionRequestFailed
    {
        // Same flag-only check as closeDrive; H has no effect here.
        if (avmMacOSXLibrary.libraryLoaded == false)
        {
            Trace.logError(decodeString(""), decodeString(""));
            throw new ExceptionRequestFailed();
        }

        try
        {
            SeekDrive( nHandle, ulOffset );
        }
        catch (Exception e)
        {
            Trace.logError(decodeString(""), decodeString(""), e);
            throw new ExceptionRequestFailed();
        }
    }

    // readDrive
    public int readDrive( int nHandle, byte[] pImage ) throws ExceptionRequestFailed
    {
        int rc = avmMacOSXLibrary.libraryLoaded ? 1 : 0;
        if ((!JFrameVirtualMedia.H) && (avmMacOSXLibrary.libraryLoaded == false))
        {
            Trace.logError(decodeString(""), decodeString(""));
            throw new ExceptionRequestFailed();
        }

        try
        {
            // pImage.length is read only when H is false; a null pImage then raises
            // NullPointerException, which the catch turns into ExceptionRequestFailed.
            if (!JFrameVirtualMedia.H) rc = ReadDrive( nHandle, pImage.length, pImage );
        }
        catch (Exception e)
        {
            Trace.logError(decodeString(""), decodeString(""), e);
            throw new ExceptionRequestFailed();
        }

        return rc;
    }
    
    // readDrive
    public int readDrive( int nHandle, int nOffset, byte[] pImage ) throws ExceptionRequestFailed
    {
        // Not supported here
        throw new ExceptionRequestFailed();
    }
    
    // writeDrive
    public int writeDrive( int nHandle, byte[] pImage ) throws ExceptionRequestFailed
    {
        int rc = avmMacOSXLibrary.libraryLoaded ? 1 : 0;
        if ((!JFrameVirtualMedia.H) && (avmMacOSXLibrary.libraryLoaded == false))
        {
            Trace.logError(decodeString(""), decodeString(""));
            throw new ExceptionRequestFailed();
        }

        try
        {
            // Same flow as readDrive(int, byte[]): a null pImage fails only when H is false, and
            // the native count is returned.
            if (!JFrameVirtualMedia.H) rc = WriteDrive( nHandle, pImage.length, pImage );
        }
        catch (Exception e)
        {
            Trace.logError(decodeString(""), decodeString(""), e);
            throw new ExceptionRequestFailed();
        }

        return rc;
    }
    
    // writeSectors
    public int writeSectors( int nHandle, int offset, int start, int count, byte[] data )
    {
        return(0);
    }
    
    // decodeString
    private static String decodeString(String strEncoded)
    {
        // XORs each char with a five-value repeating key chosen by its index modulo 5; because XOR
        // undoes itself, running a string through twice gives back the input, and length is kept.
        char[] chars = strEncoded.toCharArray();
        
        // For example, i = 6 gives 6 % 5 = 1 and the key 0x7B, while i = 2 and i = 4 both use
        // 0x1D; the compound ^= narrows the int result back to char.
        for(int i = 0, l = chars.length; i < l; i++) chars[i] ^= (i % 5) == 0 ? 0x52 : (i % 5) == 1 ? 0x7B : (i % 5) == 2 ? 0x1D : (i % 5) == 3 ? 0x47 : 0x1D;
        
        // The result is always a new String built from the altered copy, never the argument
        // itself.
        return(new String(chars));
    }
}
