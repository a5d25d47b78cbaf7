/*
 * Contract each options tab implements so the dialog controller can refresh, apply, cancel and
 * show it.
 */
package com.valtarex.app.kvm.optionsdialog;

import javax.swing.JPanel;

public interface OptionsDialogTabbedPanel
{
	void applyPressed();

	void cancelPressed();

	JPanel getPanel();

	String getTagName();

	void updateView();

	void setController( TabbedOptionsDialogController controller );

	boolean hasChanges();
}
