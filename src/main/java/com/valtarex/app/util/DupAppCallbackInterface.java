package com.valtarex.app.util;

/**
 * Told by DupAppCheck when another instance of the application was started with the same token.
 */
public interface DupAppCallbackInterface
{
    public void duplicateAppLaunched();
}
