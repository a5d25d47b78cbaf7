/*
 * When the window is closing, marks the session cancelled and tells its worker to cancel, like
 * CancelAction but without logging.
 */
package com.valtarex.vm;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {

	final MediaSession owner;

	WindowCloseAdapter(MediaSession owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent windowevent) {
		owner.cancelled = true;
		owner.worker.setCancel(true);
	}
}
