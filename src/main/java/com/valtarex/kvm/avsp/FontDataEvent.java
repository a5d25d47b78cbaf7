package com.valtarex.kvm.avsp;

import java.util.EventObject;

/**
 * The text mode font tables: table A at index 0 and table B at index 1, each a byte[] of 32 bytes per character.
 */
public class FontDataEvent extends EventObject {

	private int noCharSets;
	private Object[] fontTables;

	public FontDataEvent(Object source, int noCharSets, Object[] fontTables) {
		super(source);
		this.noCharSets = noCharSets;
		this.fontTables = fontTables;
	}

	/** @return the number of character sets in use, 1 or 2 */
	public int getNoCharSets() {
		return noCharSets;
	}

	public Object[] getFontTables() {
		return fontTables;
	}
}
