/*
 * Callbacks for reads, writes and errors on a numbered drive, with sizes and error codes passed as
 * ints.
 */
package com.valtarex.vm;

public interface InterfaceDriveActivityListener
{
	public static final int DRIVE_ERROR_READ = 1;
	public static final int DRIVE_ERROR_WRITE = 2;

	public void driveRead(int drive, int size);
	public void driveWrite(int drive, int size);

	public void driveError(int drive, int error);


}
