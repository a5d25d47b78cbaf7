package com.valtarex.vm;

public interface InterfaceLocalDriveChangeListener
{
	public void listenerLocalDriveAdded();
	public void listenerLocalDriveRemoved();
	/**
	 * Overload that also carries anchor and attached state; implementers must provide both
	 * versions.
	 */
	public void listenerLocalDriveRemoved(int anchor, boolean attached);

	public void listenerLocalDriveChanged();
}
