/*
 * Base Swing panel for virtual media views that receives local drive, disk info and disk mapping
 * callbacks plus window-manager requests. Subclasses share the resource bundle, session, local
 * drive list and help URL fields. They must implement setup, the per-drive read-only and
 * read-write switches, lock and reserve state, and the listener callbacks.
 */
package com.valtarex.vm;

import com.valtarex.lib.gui.InterfaceWindowManager;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;

public abstract class abstractJPanelVM extends JPanel
    implements InterfaceLocalDriveChangeListener,
               InterfaceVDiskInfoListener,
               InterfaceDiskMappingListener,
               InterfaceWindowManager
{
	/**
	 * Bundle name comes from the ResourceFile system property, default com.valtarex.vm.Res. It is
	 * read once at class load, so the property must be set first.
	 */
	final static ResourceManager Res = ResourceManager.getManager(System.getProperty("ResourceFile", "com.valtarex.vm.Res"));
	protected SessionParameters m_sessionParameters = null;
	protected ApplianceSession m_applianceSession = null;
	protected LocalDrives m_localDrives;
    protected String m_szHelpURL = "";

    public abstract void init(ApplianceSession vmsession);
    public abstract void setReadOnly(int nIndex);
    public abstract void setReadWrite(int nIndex);
    public abstract void setReserveEnabled(boolean bEnabled);
    public abstract void setLockState(boolean bLocked);
    public abstract void listenerLocalDriveAdded();
    public abstract void listenerLocalDriveRemoved();
    public abstract void listenerLocalDriveRemoved(int nDriveNumber, boolean bMapped);
    public abstract void listenerLocalDriveChanged();
    public abstract void listenerDiskMapping(int nRemoteDrive, int nDriveNumber, boolean bMapped);
    public abstract boolean closeWindow();

    /**
     * The default answer is the panel's current size and setNewSize does nothing, so resize
     * requests have no effect unless a subclass overrides them.
     */
    public Dimension inquireNewSize(Dimension d){return getSize();}
    public void setNewSize(Rectangle r){}

}
