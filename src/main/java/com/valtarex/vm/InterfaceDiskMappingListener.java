/*
 * Declares a single callback that passes two drive numbers and a mapped flag to implementers.
 */
package com.valtarex.vm;

public interface InterfaceDiskMappingListener
	{
		void listenerDiskMapping(int nRemoteDrive, int nDriveNumber, boolean bMapped);
	}
