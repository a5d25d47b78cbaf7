package com.valtarex.kvm.avsp;

import java.util.Vector;

/**
 * Collects the text mode font tables received from the target. Once the tables of all character sets in use are in,
 * the listeners get them.
 */
public class FontTablesContainer {

	private Object[] fontTables = new Object[2];
	private Vector listeners = new Vector();

	public void addFontDataListener(FontDataListener listener) {
		listeners.add(listener);
	}

	/**
	 * Stores a font table.
	 * 
	 * @param index
	 *        0 for table A, 1 for table B
	 * @param noCharSets
	 *        the number of character sets in use, 1 or 2
	 * @param table
	 *        32 bytes per character
	 */
	public void setFontTable(int index, int noCharSets, byte[] table) {
		fontTables[index] = table;
		for (int i = 0; i < noCharSets; i++) {
			if (fontTables[i] == null) {
				return;
			}
		}
		FontDataEvent event = new FontDataEvent(this, noCharSets, fontTables.clone());
		for (int i = 0; i < listeners.size(); i++) {
			((FontDataListener) listeners.get(i)).fontDataRecieved(event);
		}
	}
}
