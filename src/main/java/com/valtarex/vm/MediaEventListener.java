/*
 * Callback interface for media events: flags, plus value, maximum and minimum keyed by lun.
 */
package com.valtarex.vm;

public interface MediaEventListener {
	void setFlag(int flags, boolean report);

	void setValue(int lun, int value);

	void setMax(int lun, int max);

	void setMin(int lun, int min);
}
