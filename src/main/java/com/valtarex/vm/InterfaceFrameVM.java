package com.valtarex.vm;

/**
 * A virtual media window: set up with its session, then told about read-only drives, the reserve
 * and the lock.
 */
public interface InterfaceFrameVM
{
	public void init(ApplianceSession session);

	public void setReadOnly(int nDriveNumber);

	public void setReserveEnabled(boolean enabled);

	public void setLockState(boolean isLocked);
}
