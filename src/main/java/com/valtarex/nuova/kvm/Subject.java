package com.valtarex.nuova.kvm;

/**
 * Something an Observer watches; it calls update(this) on its observers when it changes.
 */
public interface Subject
{
	public void attach(Observer observer);

	public void detach(Observer observer);

	public void notifyObservers();
}
