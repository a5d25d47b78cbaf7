package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

public class avmLinuxLibrary implements InterfaceNativeLibrary
{
    static boolean loaded = false;

    //Find all local drive devices.
    native private int FindDrives(String[] strDeviceNames, String[] strDeviceKind);

    // Has file system changed?
    native private int StorageCheckVerify (String strDeviceName, int[] hiddenLBA);

    native private int HasAccessRights( String strDeviceName );
    //Return capacity of a cd device in sectors.
    native private int GetCdCapacity(String strDeviceName, int[] pnSectorSize);

    //Get CD table of contents
    native private int GetCdToc(String strDeviceName, byte[] toc);

    //Return capacity of a floppy device in bytes.
    native private int GetFloppyCapacity(String strDeviceName, int[] pnDefFormatBytesPerSector);

    //Lock the disc in the CD drive.
    native private int LockCd(String strDeviceName);

    //Unlock the disc in the CD drive.
    native private int UnlockCd(String strDeviceName);
    
    //Eject the disc from the CD drive.
    native private int EjectCd(String strDeviceName);

    //Open local drive for read/write access.
    native private int OpenDrive(String strDeviceName, boolean bReadOnly, boolean bUnbuffered);

    //Close local drive and discard resources.
    native private void CloseDrive(int drive);

    //Seek to a particular sector.
    native private void SeekDrive(int drive, long pos);

    //Read bytes sequentially from a drive. Byte count is buffer size.
    native private int ReadDrive(int drive, int bytesToRead, byte[] buffer);

    //Write bytes sequentially to a drive.
    native private int WriteDrive(int drive, int bytesToWrite, byte[] buffer);

    //Return true if file system on a local removable drive is writable.
    public native boolean isFloppyWritable(int drive);

    //Return true iff file system on a local removable drive is writable.
    public native boolean isDeviceWritable(int drive);

    public avmLinuxLibrary()
    {
        ;
    }

    public void initLib() throws ExceptionRequestFailed
    {
        Trace.logInfo( decodeString(""),
                       decodeString("") + System.getProperty( decodeString("") ) );

        try
        {
            System.loadLibrary( decodeString("") );
            loaded = true;
            Trace.logInfo( decodeString(""),
                           decodeString("") );
        }
        catch ( LinkageError e )
        {
            Trace.logError( decodeString(""),
                    decodeString("") + e.getMessage(), e );
            throw new ExceptionRequestFailed(
                    decodeString("") );
        }
        catch ( SecurityException e )
        {
            Trace.logError( decodeString(""),
                            decodeString("") + e.getMessage(), e );
            throw new ExceptionRequestFailed(
                    decodeString("") );
        }
        catch ( Exception e )
        {
            Trace.logError( decodeString(""),
                            decodeString("") , e);
            throw new ExceptionRequestFailed(
                    decodeString("") );
        }

    }

    public int findDrives(String strDeviceNames[], String strDeviceKind[]) throws ExceptionRequestFailed
    {
        boolean isContinue = !JFrameVirtualMedia.H;
        // Without the native call the load state is returned as is
        int rc = loaded ? 1 : 0;
        if (isContinue)
        {
            if ( loaded )
            {
                try
                {
                    Trace.logInfo( decodeString(""), decodeString("") );
                    rc = FindDrives( strDeviceNames , strDeviceKind );
                }
                catch ( Exception e )
                {
                    Trace.logError( decodeString(""), decodeString(""), e );
                    throw new ExceptionRequestFailed();
                }
            }
            else
            {
                Trace.logError( decodeString(""), decodeString("") );
                throw new ExceptionRequestFailed();
            }
        }
        try
        {
            Trace.logInfo( decodeString(""), decodeString("") + rc);
            return rc;
        }
        catch ( Exception e )
        {
            Trace.logError( decodeString(""), decodeString(""), e );
            throw new ExceptionRequestFailed();
        }
    }

    public int readCDDevice(int sector, int count, byte[] buffer) throws ExceptionRequestFailed
    {
        return 0;
    }

    public int readDrive(int drive, int offset, int length, byte[] buffer) throws ExceptionRequestFailed
    {
        return 0;
    }

    public boolean storageCheckVerify( String strDeviceName) throws ExceptionRequestFailed
    {
        boolean isContinue = !JFrameVirtualMedia.H;
        int rc = loaded ? 1 : 0;
        if (isContinue)
        {
            if ( loaded )
            {
                try
                {
                    Trace.logInfo( decodeString(""), decodeString("") );
                    rc = StorageCheckVerify(strDeviceName, null);
                }
                catch ( Exception e )
                {
                    Trace.logError( decodeString("") , decodeString(""), e );
                    throw new ExceptionRequestFailed();
                }
            }
            else
            {
                Trace.logError( decodeString(""), decodeString("") );
                throw new ExceptionRequestFailed();
            }
        }
        return rc != 0;
    }

    public boolean hasAccessRights(String strDeviceName) throws ExceptionRequestFailed
    {
        boolean isContinue = !JFrameVirtualMedia.H;
        int rc = loaded ? 1 : 0;
        if (isContinue)
        {
            if ( loaded )
            {
                try
                {
                    Trace.logInfo( decodeString(""), decodeString("") );
                    rc = HasAccessRights(strDeviceName);
                }
                catch ( Exception e )
                {
                    Trace.logError( decodeString(""), decodeString(""), e );
                    throw new ExceptionRequestFailed();
                }
            }
            else
            {
                Trace.logError( decodeString(""), decodeString("") );
                throw new ExceptionRequestFailed();
            }
        }
        return rc != 0;
    }

    public int getCdCapacity(String strDeviceName, int pnSectorSize[]) throws ExceptionRequestFailed
    {
        int rc = loaded ? 1 : 0;
        boolean isContinue = !JFrameVirtualMedia.H;
        if (isContinue)
        {
            if (loaded)
            {
                try
                {
                    Trace.logInfo( decodeString(""), decodeString("") );
                    rc = GetCdCapacity(strDeviceName, pnSectorSize);
                }
                catch ( Exception e )
                {
                    Trace.logError( decodeString(""), decodeString(""), e );
                    throw new ExceptionRequestFailed();
                }
            }
            else
            {
                Trace.logError( decodeString(""), decodeString("") );
                throw new ExceptionRequestFailed();
            }
        }

        return rc;
    }

    public int getCdToc(String strDeviceName, byte toc[]) throws ExceptionRequestFailed
    {
        int rc = loaded ? 1 : 0;
        boolean isContinue = !JFrameVirtualMedia.H;
        if (isContinue)
        {
            if (loaded)
            {
                try
                {
                    Trace.logInfo( decodeString(""), decodeString("") );
                    rc = GetCdToc(strDeviceName, toc);
                }
                catch ( Exception e )
                {
                    Trace.logError( decodeString(""), decodeString(""), e );
                    throw new ExceptionRequestFailed();
                }
            }
            else
            {
                Trace.logError( decodeString(""), decodeString("") );
                throw new ExceptionRequestFailed();
            }
        }
        return rc;
    }

    // Get capacity of a diskette.
    public int getFloppyCapacity(String strDeviceName, int pnDefFormatBytesPerSector[]) throws ExceptionRequestFailed
    {
        int rc = loaded ? 1 : 0;
        boolean isContinue = !JFrameVirtualMedia.H;
        if (isContinue)
        {
            if (loaded)
            {
                try
                {
                    Trace.logInfo( decodeString(""),
                                   decodeString("") );
                    rc = GetFloppyCapacity(strDeviceName, pnDefFormatBytesPerSector);
                }
                catch ( Exception e )
                {
                    Trace.logError( decodeString(""), decodeString(""), e );
                    throw new ExceptionRequestFailed();
                }
            }
            else
            {
                Trace.logError( decodeString(""), decodeString("") );
                throw new ExceptionRequestFailed();
            }
        }

        return rc;
    }

    public int lockCd(String strDeviceName) throws ExceptionRequestFailed
    {
        int rc = loaded ? 1 : 0;
        boolean isContinue = !JFrameVirtualMedia.H;
        if (isContinue)
        {
            if (loaded)
            {
                try
                {
                    Trace.logInfo( decodeString("") ,decodeString("") );
                    rc = LockCd(strDeviceName);
                }
                catch ( Exception e )
                {
                    Trace.logError( decodeString(""), decodeString(""), e );
                    throw new ExceptionRequestFailed();
                }
            }
            else
            {
                Trace.logError( decodeString(""), decodeString("") );
                throw new ExceptionRequestFailed();
            }
        }
        return rc;
    }
    public int unlockCd(String strDeviceName) throws ExceptionRequestFailed
    {
        int rc = loaded ? 1 : 0;
        boolean isContinue = !JFrameVirtualMedia.H;
        if (isContinue)
        {
            if (loaded)
            {
                try
                {
                    Trace.logInfo( decodeString(""), decodeString("") );
                    rc = UnlockCd(strDeviceName);
                }
                catch ( Exception e )
                {
                    Trace.logError( decodeString(""), decodeString(""), e );
                    throw new ExceptionRequestFailed();
                }
            }
            else
            {
                Trace.logError( decodeString(""), decodeString("") );
                throw new ExceptionRequestFailed();
            }
        }
        return rc;
    }

    public int ejectCd(String strDeviceName) throws ExceptionRequestFailed
    {
        int rc = loaded ? 1 : 0;
        boolean isContinue = !JFrameVirtualMedia.H;
        if (isContinue)
        {
            if (loaded)
            {
                try
                {
                    Trace.logInfo( decodeString(""), decodeString("") );
                    rc = EjectCd(strDeviceName);
                }
                catch ( Exception e )
                {
                    Trace.logError( decodeString(""), decodeString(""), e );
                    throw new ExceptionRequestFailed();
                }
            }
            else
            {
                Trace.logError( decodeString(""), decodeString("") );
                throw new ExceptionRequestFailed();
            }
        }
        return rc;
    }

    // File locking is not supported on Linux.
    public boolean lockFile(String filePath) throws ExceptionRequestFailed {
        boolean retValue = loaded;
        boolean isContinue = !JFrameVirtualMedia.H;

        if (isContinue) {
            if (!loaded) {
                Trace.logError( decodeString(""), decodeString("") );
                throw new ExceptionRequestFailed();
            }
            retValue = false;
        }

        return retValue;
    }

    public int openDrive(String strDeviceName, boolean bReadOnly, boolean bUnbuffered) throws ExceptionRequestFailed
    {
        int rc = loaded ? 1 : 0;
        boolean isContinue = !JFrameVirtualMedia.H;
        if (isContinue)
        {
            if (loaded)
            {
                try
                {
                    Trace.logInfo( decodeString(""), decodeString("") );
                    rc = OpenDrive(strDeviceName, bReadOnly, bUnbuffered);
                }
                catch ( Exception e )
                {
                    Trace.logError( decodeString(""), decodeString(""), e );
                    throw new ExceptionRequestFailed();
                }
            }
            else
            {
                Trace.logError( decodeString(""), decodeString("") );
                throw new ExceptionRequestFailed();
            }
        }
        return rc;
    }

    public void closeDrive(int drive) throws ExceptionRequestFailed
    {
        if (loaded)
        {
            try
            {
                Trace.logInfo( decodeString(""), decodeString("") );
                CloseDrive(drive);
            }
            catch ( Exception e )
            {
                Trace.logError( decodeString(""), decodeString(""), e );
                throw new ExceptionRequestFailed();
            }
        }
        else
        {
            Trace.logError( decodeString(""), decodeString("") );
            throw new ExceptionRequestFailed();
        }
    }

    public void seekDrive(int drive, long pos) throws ExceptionRequestFailed
    {
        if (loaded)
        {
            try
            {
                SeekDrive(drive, pos);
            }
            catch ( Exception e )
            {
                Trace.logError( decodeString(""), decodeString(""), e );
                throw new ExceptionRequestFailed();
            }
        }
        else
        {
            Trace.logError( decodeString(""), decodeString("") );
            throw new ExceptionRequestFailed();
        }
    }


    // Read bytes from file or drive. Byte count is buffer size.
    public int readDrive(int drive, byte[] buffer) throws ExceptionRequestFailed
    {
        int rc = loaded ? 1 : 0;
        boolean isContinue = !JFrameVirtualMedia.H;
        if (isContinue)
        {
            if (loaded)
            {
                try {
                    rc = ReadDrive( drive, buffer.length, buffer );
                } catch ( Exception e ) {
                    Trace.logError( decodeString(""), decodeString(""), e );
                    throw new ExceptionRequestFailed();
                }
            }
            else
            {
                Trace.logError( decodeString(""), decodeString("") );
                throw new ExceptionRequestFailed();
            }
        }
        return rc;
    }

    public int readDrive(int drive, int offset, byte buffer[]) throws ExceptionRequestFailed
    {
        throw new ExceptionRequestFailed();
    }

    // Write bytes to file or drive. Byte count is buffer size.
    public int writeDrive(int drive, byte buffer[]) throws ExceptionRequestFailed
    {
        int rc = loaded ? 1 : 0;
        boolean isContinue = !JFrameVirtualMedia.H;
        if (isContinue)
        {
            if (loaded)
            {
                try
                {
                    rc = WriteDrive(drive, buffer.length, buffer);
                }
                catch ( Exception e )
                {
                    Trace.logError( decodeString(""), decodeString(""), e );
                    throw new ExceptionRequestFailed();
                }
            }
            else
            {
                Trace.logError( decodeString(""), decodeString("") );
                throw new ExceptionRequestFailed();
            }
        }
        return rc;
    }

    public int writeSectors(int drive, int offset, int length, int offset2, byte buffer[])
    {
        return 0;
    }

    private static String decodeString( String sInput )
    {
        char chToDecode[] = sInput.toCharArray();
        int i = chToDecode.length;
        for ( int n = 0; n < i; n++ )
        {
            switch( n % 5 )
            {
                case 0:
                {
                    chToDecode[n] ^= 'o';
                    break;
                }
                case 1:
                {
                    chToDecode[n] ^= 4;
                    break;
                }
                case 2:
                {
                    chToDecode[n] ^= 'C';
                    break;
                }
                case 3:
                {
                    chToDecode[n] ^= 22;
                    break;
                }
                default:
                {
                    chToDecode[n] ^= '0';
                }
            }
        }
        return new String( chToDecode );
    }
}
