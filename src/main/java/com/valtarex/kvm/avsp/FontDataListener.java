package com.valtarex.kvm.avsp;

/**
 * Hears of the text mode font tables received from the target.
 */
public interface FontDataListener {

	public void fontDataRecieved(FontDataEvent event);
}
