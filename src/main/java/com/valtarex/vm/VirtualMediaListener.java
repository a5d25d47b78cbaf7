/*
 * Callback interface for drive mapping changes, read and write transfers, and errors, with two
 * negative error codes for driveError.
 */
package com.valtarex.vm;

public interface VirtualMediaListener
{
	public static final int DRIVE_READ_ERROR = -1;
	public static final int DRIVE_ERROR_WRITE = -2;
	
	public void mappingChanged(int nDrive, boolean bMapped);
	public void driveRead(
		int nDrive,
		int nTransferSize
	);
	public void driveWrite(
		int nDrive,
		int nTransferSize
	);
	public void driveError(
        int nDrive,
        int nError
    );
}
