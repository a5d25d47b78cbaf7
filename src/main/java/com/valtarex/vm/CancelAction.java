/*
 * Cancels a media session on an action event: flags the session and its worker as cancelled, then
 * records a log event.
 */
package com.valtarex.vm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.valtarex.common.log.EventLog;

class CancelAction implements ActionListener {

	final MediaSession owner;

	CancelAction(MediaSession owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent actionevent) {
		owner.cancelled = true;
		owner.worker.setCancel(true);
		EventLog.record(logArgs[0], logArgs[1]);
	}

	/** XOR-decodes an encoded string constant. */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 82;
				break;
			case 1:
				key = 2;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 57;
				break;
			default:
				key = 28;
				break;
			}
			// Each character is XORed with one of five keys chosen by its index modulo 5, so index
			// 7 uses the case 2 key.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Both entries are decoded once, when the class loads.
	 */
	private static final String logArgs[] = { decode(""), decode("") };
}
