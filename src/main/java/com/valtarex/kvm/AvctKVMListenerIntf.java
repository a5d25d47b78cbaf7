package com.valtarex.kvm;

/**
 * Notified by the viewer of its main window and privileges.
 */
public interface AvctKVMListenerIntf
{
    public void frameCreated();

    public void privChanged(boolean privChanged);

    public boolean canKVMWindowClose();

    /**
     * @return the temporary user name and password
     */
    public String[] getTempUserCredentials();
}
