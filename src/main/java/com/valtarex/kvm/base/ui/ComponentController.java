package com.valtarex.kvm.base.ui;

/**
 * A controller whose named properties components can set.
 */
public interface ComponentController
{
    public void setProperty(String name, Object value);
}
