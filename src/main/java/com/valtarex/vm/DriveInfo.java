/*
 * Holds a drive's type, status and capability values, which the constructor sets and the getters
 * return; the class itself offers no setters.
 */
package com.valtarex.vm;

public class DriveInfo
{
	/**
	 * These type constants are ints, while the stored type is a byte, so comparing against them
	 * widens the byte.
	 */
	public static final int TYPE_FLOPPY = 1;
	public static final int TYPE_CD = 2;

	/**
	 * The zero defaults are overwritten by the constructor, the only one declared.
	 */
	byte m_bDriveType = 0;
	byte m_bDriveStatus = 0;
	short m_sDriveCapabilities = 0;

	/**
	 * Constructor
	 */
	public DriveInfo(byte bDriveType, byte bDriveStatus,
			short sDriveCapabilities)
	{
		m_bDriveType = bDriveType;
		m_bDriveStatus = bDriveStatus;
		m_sDriveCapabilities = sDriveCapabilities;
	}

	/**
	 * Return the drive type
	 */
	public byte getDriveType()
	{
		return m_bDriveType;
	}

	/**
	 * Return the drive status
	 */
	public byte getDriveStatus()
	{
		return m_bDriveStatus;
	}

	/**
	 * Return the drive capabilities
	 */
	public short getDriveCapabilities()
	{
		return m_sDriveCapabilities;
	}
}
