/*
 * Declares one callback taking a VDiskInfo, so an implementer can be a lambda.
 */
package com.valtarex.vm;

public interface InterfaceVDiskInfoListener
{

	public void listenerVDiskInfo(VDiskInfo info);

}
