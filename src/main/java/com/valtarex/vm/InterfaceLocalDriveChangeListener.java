package com.valtarex.vm;

public interface InterfaceLocalDriveChangeListener
{
	public void listenerLocalDriveAdded();
	public void listenerLocalDriveRemoved();
	/**
	 * Overload that also carries the drive number and mapped state; implementers must provide both
	 * versions.
	 */
	public void listenerLocalDriveRemoved(int nDriveNumber, boolean bMapped);

	public void listenerLocalDriveChanged();
}
