/*
 * Asks the drive service whether the owner's target has access rights and writes the answer back
 * onto the owner.
 */
package com.valtarex.vm;

import com.valtarex.common.error.ServiceException;

class AccessRightsTask implements Runnable {

	final AccessCheck owner;

	AccessRightsTask(AccessCheck owner) {
		this.owner = owner;
	}

	public void run() {
		try {
			owner.hasAccess = DriveService.instance.hasAccessRights(owner.target);
			// Set only after hasAccess is written; a failure leaves it untouched and stores the
			// exception instead.
			owner.done = true;
		} catch (ServiceException e) {
			owner.error = e;
		}
	}
}
