package com.valtarex.kvm.base.ui;

/**
 * The user interface of a KVM session.
 */
public interface KvmSessionUI
{
}
