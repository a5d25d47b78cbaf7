/*
 * Checks AppResourceManager lookups: bundles are added on an instance but read through the static
 * getString, the first added bundle wins for a key both define, arguments are filled into the
 * pattern, a key found nowhere comes back as <<key>>, and an unknown bundle name throws
 * MissingResourceException.
 */
package com.valtarex.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.MissingResourceException;

import org.junit.jupiter.api.Test;

class AppResourceManagerTest
{
    @Test
    void looksUpBundlesInOrderAndFormatsArguments()
    {
        AppResourceManager manager = new AppResourceManager();
        manager.addBundle("com.valtarex.app.FirstRes");
        manager.addBundle("com.valtarex.app.SecondRes");

        assertEquals("first", AppResourceManager.getString("Order_Key"));
        assertEquals("value 3 of 4", AppResourceManager.getString("Second_Only", new Object[] { 3, 4 }));
        assertEquals("<<No_Such_Key>>", AppResourceManager.getString("No_Such_Key"));
        assertThrows(MissingResourceException.class, () -> manager.addBundle("com.valtarex.app.NoSuchRes"));
    }
}
