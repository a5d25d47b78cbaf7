/*
 * Passes each key press from the component it listens to on to the frame's details key handler.
 */
package com.valtarex.vm;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DetailKeyAdapter extends KeyAdapter {

	final JFrameVirtualMedia frame;

	DetailKeyAdapter(JFrameVirtualMedia frame) {
		this.frame = frame;
	}

	@Override
	public void keyPressed(KeyEvent keyevent) {
		frame.this_DetailskeyPressed(keyevent);
	}
}
