package com.valtarex.kvm.avsp.message;

/** Sets the priority of this client's video. Body: value (uint32). */
public class SetVideoPriorityMessage extends IntegerValueMessage {

	public SetVideoPriorityMessage(int value) {
		super(SET_VIDEO_PRIORITY, value);
	}
}
