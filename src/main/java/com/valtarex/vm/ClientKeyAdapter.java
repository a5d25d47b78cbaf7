/*
 * Forwards each key press from the component it listens to to the frame's client key handler.
 */
package com.valtarex.vm;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ClientKeyAdapter extends KeyAdapter {

	final JFrameVirtualMedia frame;

	ClientKeyAdapter(JFrameVirtualMedia frame) {
		this.frame = frame;
	}

	@Override
	public void keyPressed(KeyEvent keyevent) {
		frame.this_ClientkeyPressed(keyevent);
	}
}
