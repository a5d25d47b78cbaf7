package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.OS;

/**
 * Implement local drive information
 */
public class LocalDrive  {

    InterfaceNativeLibrary nativeLibrary;
    private int driveNumber;
    private String name;
    private String description;
    private int type;
    private int mapping;
    private int blockSize;
    private long numberOfBlocks;
    private boolean readOnly;
    private long numberOfBlocks2;

    public LocalDrive (int driveNumber, String name, String description, int type, boolean readOnly) {
        if (OS.isWindows()) {
            nativeLibrary = new avmWin32Library();
        } else if (OS.isLinux()) {
            nativeLibrary = new avmLinuxLibrary();
        } else if (OS.isSolaris()) {
            nativeLibrary = new avmSolarisLibrary();
        } else if (OS.isMacIntosh()) {
            nativeLibrary = new avmMacOSXLibrary();
        }
        this.driveNumber = driveNumber;
        this.name = name;
        this.description = description;
        this.type = type;
        this.mapping = -1;
        this.blockSize = 0;
        this.numberOfBlocks = 0;
        // drive types 2, 5 and 6 are always read-only
        if (readOnly || type == 2 || type == 5 || type == 6)
            this.readOnly = true;
        else
            this.readOnly = false;
    }

    public LocalDrive (int driveNumber, String name, String description, int type, int blockSize, long numberOfBlocks, boolean readOnly) {
        if (OS.isWindows()) {
            nativeLibrary = new avmWin32Library();
        } else if (OS.isLinux()) {
            nativeLibrary = new avmLinuxLibrary();
        } else if (OS.isSolaris()) {
            nativeLibrary = new avmSolarisLibrary();
        } else if (OS.isMacIntosh()) {
            nativeLibrary = new avmMacOSXLibrary();
        }
        this.driveNumber = driveNumber;
        this.name = name;
        this.description = description;
        this.type = type;
        this.mapping = -1;
        this.blockSize = blockSize;
        this.numberOfBlocks = numberOfBlocks;
        // drive types 2, 5 and 6 are always read-only
        if (readOnly || type == 2 || type == 5 || type == 6)
            this.readOnly = true;
        else
            this.readOnly = false;
    }

    public int getDriveNumber() {
        return driveNumber;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        if (type == 2 || type == 5 || type == 6)
            this.readOnly = true;
        else
            this.readOnly = readOnly;
    }

    public int getMapping() {
        return mapping;
    }

    public void setMapping(int mapping) {
        this.mapping = mapping;
    }

    public boolean isMapped() {
        return (this.mapping >= 0 ? true : false);
    }

    // types 5 and 6 are image files
    public boolean isImgOrIsoFile() {
        return (this.type == 5 || this.type == 6 ? true : false);
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    public long getNumberOfBlocks() {
        return numberOfBlocks;
    }

    public void setNumberOfBlocks(int numberOfBlocks) {
        this.numberOfBlocks = numberOfBlocks;
    }

    public long getNumberOfBlocks2() {
        return numberOfBlocks2;
    }

    public void setNumberOfBlocks2(long numberOfBlocks) {
        this.numberOfBlocks2 = numberOfBlocks;
    }

    public boolean queryFloppyCapacity() throws ExceptionRequestFailed {
        int[] capacity = new int[2];
        int status = nativeLibrary.getFloppyCapacity(name, capacity);
        if (status == 1) {
            numberOfBlocks = capacity[0];
            blockSize = capacity[1];
            return true;
        }
        return false;
    }

    public boolean queryCdCapacity() throws ExceptionRequestFailed {
        //service for Cd based devices. The native request runs on a separate thread with a timeout
        int[] capacity = new int[2];
        int status = (new CdCapacityRequest(this)).queryCdCapacity(name, capacity);

        if (status == 1) {
            numberOfBlocks = capacity[0];
            blockSize = capacity[1];
            return true;
        }
        return false;
    }


    //obtain toc dump
    public byte[] getCdToc() throws ExceptionRequestFailed {
        //service for Cd based devices. The native request runs on a separate thread with a timeout
        byte[] buffer = new byte[804];
        int size = (new CdTocRequest(this)).getCdToc(name, buffer);
        if (size < 0)
            return null;
        byte[] toc = new byte[size];
        System.arraycopy(buffer,0,toc,0,size);

        return toc;
    }

    // obtain toc from ISO/IMG
    public byte[] getCdTocFromImage() throws ExceptionRequestFailed {
        byte[] toc = new byte[] { };
        return toc;
    }

    boolean getCHS(int driveNumber, int startSector, int[] chs) {
        if (chs.length < 3) {
            Trace.logError(LocalDrive.decode(""), LocalDrive.decode(""));
            return false;
        }
        try {
            BootSector boot = new BootSector(driveNumber,type);
            boot.load();
            boot.getCHS(startSector,chs);
            Trace.logInfo(LocalDrive.decode(""), LocalDrive.decode("") + chs[0] + "" + chs[1] + "" + chs[2] + LocalDrive.decode(""));
        } catch(Exception ex) {
            Trace.logError(LocalDrive.decode(""), LocalDrive.decode("") + this.driveNumber + LocalDrive.decode("") + type + LocalDrive.decode("") + driveNumber + LocalDrive.decode(""), ex);
            return false;
        }
        return true;
    }

    private static String decode(final String encoded) {
        char[] buf = encoded.toCharArray();
        for (int i = 0, l = buf.length; i < l; i++) {
            char c = buf[i];
            char ke;
            switch (i % 5) {
                case 0: ke = (char)40; break;
                case 1: ke = (char)12; break;
                case 2: ke = (char)41; break;
                case 3: ke = (char)43; break;
                default:
                    ke = (char)21; break;
            }
            buf[i] = (char)(c ^ ke);
        }
        return new String(buf);
    }

}
