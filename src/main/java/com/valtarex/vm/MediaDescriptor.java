/*
 * Holds one media entry's active flag, path and type byte, tied to its VirtualMedia.
 */
package com.valtarex.vm;

class MediaDescriptor {

	boolean active;
	String path;
	byte type;
	final VirtualMedia media;

	private MediaDescriptor(VirtualMedia media) {
		this.media = media;
	}

	MediaDescriptor(VirtualMedia media, MediaOptions mediaoptions) {
		this(media);
	}
}
