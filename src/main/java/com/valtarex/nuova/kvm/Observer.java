/*
 * Callback interface: implementers receive the changed Subject in update.
 */
package com.valtarex.nuova.kvm;

public interface Observer
{

	public void update(Subject subject);
};
