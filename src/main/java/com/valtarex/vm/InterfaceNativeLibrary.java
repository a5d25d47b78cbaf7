package com.valtarex.vm;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

/**
 * Interface for Native library Functions.
 */
public interface InterfaceNativeLibrary
{
	/**
	 * Generic Image Success Return Code
	 * 
	 */
	public static final int IMAGE_SUCCESS = 0;
	/**
	 * Generic Image Error Return Code
	 * 
	 */
	public static final int IMAGE_ERROR = -1;
	/**
	 * Image error return code for lack of space.
	 * 
	 */
	public static final int IMAGE_SPACE = -2;
	/**
	 * Image error return code for memory alocation error
	 * 
	 */
	public static final int IMAGE_ALLOC = -3;
	/**
	 * Image error return code for a write failuire
	 * 
	 */
	public static final int IMAGE_WRITE = -4;
	/**
	 * Image error return code for a currently running Process that prevents
	 * attempting another.
	 * 
	 */
	public static final int IMAGE_RUNNING = -5;
	/**
	 * Image error return code indicating some item already exists or was not
	 * found.
	 * 
	 */
	public static final int IMAGE_EXIST = -6;

	/**
	 * Initializes the Native Library interface.
	 * 
	 * @throws ExceptionRequestFailed
	 */
	public void initLib() throws ExceptionRequestFailed;

	/**
	 * Obtain a list of local drives and accompianying type information
	 * 
	 * @param namesBuffer
	 *            is a buffer that wil be filled with the path and name of each
	 *            drive.
	 * @param typesBuffer
	 *            is buffer to take the type of each drive. The drives arrive in
	 *            the same order as in the names buffer.
	 * @return number of drives retrieved or -1 for an error codition.
	 * @throws ExceptionRequestFailed
	 */
	public int findDrives(String namesBuffer[], String typesBuffer[])
			throws ExceptionRequestFailed;

	/**
	 * Determines if a verify is required for the drive and path.
	 * 
	 * @param driveAndPath
	 *            The path the drive and path.
	 * @return Returns true if a verify is required or any internal error
	 *         occurs.
	 * @throws ExceptionRequestFailed
	 */
	public boolean storageCheckVerify(String driveAndPath)
			throws ExceptionRequestFailed;

	/**
	 * Determine if the user has physical rights to the drive specified.
	 * 
	 * @param driveAndPath
	 *            The path the drive and path.
	 * @return true if the access rights to the drive and path are what is
	 *         requested. False for ani error condition.
	 * @throws ExceptionRequestFailed
	 */
	public boolean hasAccessRights(String driveAndPath)
			throws ExceptionRequestFailed;

	/**
	 * Get the current read capacity of a given CD drive.
	 * 
	 * @param driveAndPath
	 *            is the path and name of the drive to be opened
	 * @param param
	 *            [in/out]. <br/>
	 * [in] nCDType [out]dwSectors, dwStartSector
	 * @return CD capacity or -1 for an internal error.
	 * @throws ExceptionRequestFailed
	 */
	public int getCdCapacity(String driveAndPath, int[] param)
			throws ExceptionRequestFailed;

	/**
	 * Obtain the table of contents for the CD/DVD drive specified.
	 * 
	 * @param driveAndPath
	 *            The path the drive and path.
	 * @param tocBuffer
	 *            a buffer that is 4 times the number of tracks in size. to
	 *            contain the Minutes Seconds Frames for each track starting at
	 *            offset zero in the buffer.
	 * @return The number of bytes actually returned or -1 if an error occured.
	 * @throws ExceptionRequestFailed
	 */
	public int getCdToc(String driveAndPath, byte[] tocBuffer)
			throws ExceptionRequestFailed;

	/**
	 * obtain the total capacity of a floppy drive.
	 * 
	 * @param driveAndPath
	 *            the drive to query. e.g. A:
	 * @param param
	 *            buffer receiving capacity details
	 * @return the capacity of the drve or -1 fro an error condition.
	 * @throws ExceptionRequestFailed
	 */
	public int getFloppyCapacity(String driveAndPath, int[] param)
			throws ExceptionRequestFailed;

	/**
	 * Locks the drive so it can not be ejected.
	 * 
	 * @param driveAndPath
	 *            The name and path of the drive
	 * @return Success of the operation -1 for error conditions.
	 * @throws ExceptionRequestFailed
	 */
	public int lockCd(String driveAndPath) throws ExceptionRequestFailed;

	/**
	 * Unlocks the drive so it can be ejected.
	 * 
	 * @param driveAndPath
	 *            The name and path of the drive
	 * @return Success of the operation -1 for error conditions.
	 * @throws ExceptionRequestFailed
	 */
	public int unlockCd(String driveAndPath) throws ExceptionRequestFailed;

	/**
	 * Performs an eject of a CD/DVD/Floppy drive.
	 * 
	 * @param driveAndPath
	 *            The name and path of the drive
	 * @return Success of the operation -1 for error conditions.
	 * @throws ExceptionRequestFailed
	 */
	public int ejectCd(String driveAndPath) throws ExceptionRequestFailed;

	/**
	 * Opens a sepecified drive and returns a handle for further operations on
	 * that drive.
	 * 
	 * @param driveAndPath
	 *            is the path and name of the drive to be opened
	 * @param bExclusive
	 *            is a boolean inidcating if exclusive access is required. A
	 *            value of true incicates exclusive access is needed, false
	 *            indications other applications can access the drive at the
	 *            same time as the library.
	 * @param bReadSharing
	 *            is a boolean inidcating if exclusive read access is required.
	 *            A value of true incicates exclusive write access is needed,
	 *            false indications other applications can write the drive at
	 *            the same time as the library.
	 * @return the integer handle to the drive or -1 for error codition.
	 * @throws ExceptionRequestFailed
	 */
	public int openDrive(String driveAndPath, boolean bExclusive,
			boolean bReadSharing) throws ExceptionRequestFailed;

	/**
	 * Closes the specified drive handle.
	 * 
	 * @param nHandle
	 *            is the drive handle of the drive to be closed
	 * @param param
	 *            additional close option
	 * @throws ExceptionRequestFailed
	 */
	public void closeDrive(int nHandle, boolean param)
			throws ExceptionRequestFailed;

	/**
	 * Closes the specified drive handle with no additional close option.
	 * 
	 * @param nHandle
	 *            is the drive handle of the drive to be closed
	 * @throws ExceptionRequestFailed
	 */
	public void closeDrive(int nHandle) throws ExceptionRequestFailed;

	/**
	 * Perform a seek on the drive indicated to the offset specified.
	 * 
	 * @param nHandle
	 *            is the drive handle of the drive to seek on
	 * @param offset
	 *            the offset to seek to. Values are 0 based. if the value is
	 *            greater than the capacity of the device this should fail.
	 * @throws ExceptionRequestFailed
	 */
	public void seekDrive(int nHandle, long offset)
			throws ExceptionRequestFailed;

	/**
	 * reads nBytes from the drive
	 * 
	 * @param nHandle
	 *            is the specified drive handle
	 * @param nBytes
	 *            number of bytes to read
	 * @param abSaveSector
	 *            is the buffer to save the read sector
	 * @return the number of bytes actually read or -1 for error code.
	 * @throws ExceptionRequestFailed
	 */
	public int readDrive(int nHandle, int nBytes, byte[] abSaveSector)
			throws ExceptionRequestFailed;

	/**
	 * reads data from the current position into the buffer
	 * 
	 * @param nHandle
	 *            is the drive handle
	 * @param abSaveSectors
	 *            is the output buffer to save the data
	 * @return the number of bytes actually read or -1 for error code.
	 * @throws ExceptionRequestFailed
	 */
	public int readDrive(int nHandle, byte[] abSaveSectors)
			throws ExceptionRequestFailed;

	/**
	 * reads sectors from nStartingSector to wMaxSector
	 * 
	 * @param nHandle
	 *            is the drive handle of the drive to open and read
	 * @param wMaxSector
	 *            is the last sector to read
	 * @param nStartingSector
	 *            is the starting sector to read
	 * @param abSaveSectors
	 *            is the buffer to save the data
	 * @return the number of bytes acually read or -1 for error codition.
	 * @throws ExceptionRequestFailed
	 */
	public int readDrive(int nHandle, int wMaxSector, int nStartingSector,
			byte[] abSaveSectors) throws ExceptionRequestFailed;

	/**
	 * reads sectors from inside an image file
	 * 
	 * @param nHandle
	 *            is the drive handle of the drive to open and read
	 * @param wMaxSector
	 *            is the last sector to read
	 * @param e
	 * @param d
	 * @param abSaveSectors
	 *            is the buffer to save the data
	 * @return the number of bytes acually read or -1 for error codition.
	 * @throws ExceptionRequestFailed
	 */
	public int readDriveEx(int nHandle, int wMaxSector, int e, int d,
			byte[] abSaveSectors) throws ExceptionRequestFailed;

	/**
	 * reads from a CD device into the buffer
	 * 
	 * @param nHandle
	 *            is the drive handle of the CD drive
	 * @param nSector
	 *            the sector to read, or for Windows the CD-ROM read type
	 * @param abSaveSectors
	 *            is the buffer to save the data
	 * @return the number of bytes acually read or -1 for error codition.
	 * @throws ExceptionRequestFailed
	 */
	public int readCDDevice(int nHandle, int nSector, byte[] abSaveSectors)
			throws ExceptionRequestFailed;

	/**
	 * Writes a block to the drive.
	 * 
	 * @param nHandle
	 *            is the drive handle of the drive to write
	 * @param abSector
	 *            the data to write
	 * @return the number of bytes acually written or -1 for error codition.
	 * @throws ExceptionRequestFailed
	 */
	public int writeDrive(int nHandle, byte[] abSector)
			throws ExceptionRequestFailed;

	/**
	 * Write a number of sectors to a drive.
	 * 
	 * @param nHandle
	 *            is the drive handle of the drive to write
	 * @param wMaxSector
	 *            is the last sector to write
	 * @param e
	 * @param d
	 * @param abSaveSectors
	 *            is the buffer holding the data
	 * @return the number of bytes acually written or -1 for error condition.
	 * @throws ExceptionRequestFailed
	 */
	public int writeSectors(int nHandle, int wMaxSector, int e, int d,
			byte[] abSaveSectors) throws ExceptionRequestFailed;

	/**
	 * Determines if a floppy is writable.
	 * 
	 * @param driveAndPath
	 *            A string of the drive and path
	 * @param driveType
	 *            The drive type of the specified drive.
	 * 
	 * @return Returns true if it is writable and false for any error condition.
	 */
	public boolean isFloppyWritable(String driveAndPath, int driveType);

	/**
	 * Determines if the device behind an open handle is writable.
	 * 
	 * @param nHandle
	 *            is the drive handle
	 * 
	 * @return Returns true if it is writable and false for any error condition.
	 */
	public boolean isDeviceWritable(int nHandle);

	/**
	 * Creates an image of the files requested into a file.
	 * 
	 * @param drives
	 *            The localdrives object used for communication with the drives.
	 * @param imagepath
	 *            A string of the filepath of the image to be created.
	 * @param fileList
	 *            A string array of files to be included.
	 * @return the success or failure of the operation.
	 * @throws ExceptionRequestFailed
	 */
	public int createImage(LocalDrives drives, String imagepath,
			String fileList[]) throws ExceptionRequestFailed;
}
