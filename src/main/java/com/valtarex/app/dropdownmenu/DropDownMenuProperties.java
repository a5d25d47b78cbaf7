/*
 * Constant property-name keys for drop-down menu settings such as show and hide delays, hide
 * enablement and an activation key, plus fixed Integer values 1 and 10 given as hide-delay bounds.
 */
package com.valtarex.app.dropdownmenu;

public interface DropDownMenuProperties
{
	public static final String PROP_MENU_HIDE_DELAY="MENU_HIDE_DELAY";
	public static final String PROP_MENU_SHOW_DELAY="MENU_SHOW_DELAY";
	public static final String PROP_MIN_HIDE_DELAY="MIN_HIDE_DELAY";
	public static final String PROP_MAX_HIDE_DELAY="MAX_HIDE_DELAY";

	public static final Integer MIN_HIDE_DELAY=new Integer(1);
	public static final Integer MAX_HIDE_DELAY=new Integer(10);

	public static final String PROP_MENU_HIDE_ENABLED="MENU_HIDE_ENABLED";

	public static final String PROP_ACTIVATION_KEY="ACTIVATION_KEY";
}
