/*
 * Runs a drive search with the owner's search type and options, then stores the found drives and a
 * done flag, or the exception, on the owner.
 */
package com.valtarex.vm;

import com.valtarex.common.error.ServiceException;

class DriveSearchTask implements Runnable {

	final DriveSearch owner;

	DriveSearchTask(DriveSearch owner) {
		this.owner = owner;
	}

	public void run() {
		try {
			owner.drives = DriveService.instance.findDrives(owner.searchType, owner.searchOptions);
			owner.done = true;
		} catch (ServiceException e) {
			owner.error = e;
		}
	}
}
