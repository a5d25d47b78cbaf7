/*
 * Routes each action event to the frame's static handleActionEvent method, passing along the frame
 * this listener was built with.
 */
package com.valtarex.vm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FrameActionListener implements ActionListener {

	final JFrameVirtualMedia frame;

	FrameActionListener(JFrameVirtualMedia frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent actionevent) {
		JFrameVirtualMedia.handleActionEvent(frame, actionevent);
	}
}
