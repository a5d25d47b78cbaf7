package com.valtarex.kvm.avsp;

import java.beans.PropertyChangeListener;

/**
 * Listens to an AVSP session: AVSP property changes arrive as property change events.
 */
public interface AvspListener extends PropertyChangeListener {

	/**
	 * The appliance sent a temporary user name and password, the answer to AvspKvmSession.sendTempCredentialsRequest.
	 */
	public void temporaryCredentialsReceived(String userName, String password);
}
