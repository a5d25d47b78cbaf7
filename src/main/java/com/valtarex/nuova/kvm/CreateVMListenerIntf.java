package com.valtarex.nuova.kvm;

/**
 * Told by NuovaViewerMainController, once the main window exists, to prepare the virtual media
 * part of the window.
 */
public interface CreateVMListenerIntf
{
	public void prepareVM();
}
