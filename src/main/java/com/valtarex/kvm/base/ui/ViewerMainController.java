/*
 * Gives viewer code the session, the main window, resource strings by key, and a way to show
 * messages.
 */
package com.valtarex.kvm.base.ui;

import com.valtarex.kvm.base.KvmSession;

import javax.swing.JFrame;

/**
 * The main controller of a viewer.
 */
public interface ViewerMainController
{
    public KvmSession getKVMSession();

    public JFrame getMainFrame();

    public String getResource(String key);

    public void showMessage(String message);
}
