/*
 * Keeps the soft-key manager's data as one string in the user preferences node for this package,
 * under the SOFT_KEY key. Construction loads it at once, using an empty string when nothing is
 * stored. save writes the current data and syncs it to the backing store, printing any
 * BackingStoreException.
 */
package com.valtarex.nuova.kvm;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class NuovaAppProperties
{
	public static final String PLAYURL = "playurl";
	public static final String SOFT_KEY = "Softkyes";
	private NuovaViewerMainController controller;

	public NuovaAppProperties(NuovaViewerMainController controller)
	{
		this.controller = controller;
		initialize();
	}

	protected void initialize()
	{

		String keysString = Preferences.userNodeForPackage(NuovaAppProperties.class).get(
				NuovaAppProperties.SOFT_KEY, "");
		// The controller's soft-key manager must already exist when this object is built.
		controller.getSoftKeyManager().setInitialData(keysString);
	}

	protected void save()
	{
		Preferences prefs = Preferences.userNodeForPackage(NuovaAppProperties.class);

		prefs.put(SOFT_KEY, controller.getSoftKeyManager().getKeysDataToSave());

		try
		{
			// Forces the change to the backing store; on failure the stack trace is printed and
			// nothing else happens.
			prefs.sync();
		}
		catch (BackingStoreException e)
		{
			e.printStackTrace();
		}
	}

}
