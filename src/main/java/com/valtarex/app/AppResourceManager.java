package com.valtarex.app;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads the application's string bundles. The bundles are shared by every instance and are
 * searched in the order they were added; the first bundle that holds a key wins.
 */
public class AppResourceManager
{
    protected static ArrayList m_bundleList = new ArrayList();

    public AppResourceManager()
    {
    }

    /**
     * Adds a bundle (a class path base name such as "com.valtarex.nuova.kvm.Res") behind the
     * bundles already added.
     * 
     * @throws MissingResourceException if no bundle of that name can be found
     */
    public void addBundle(String bundleName) throws MissingResourceException
    {
        ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
        synchronized (m_bundleList)
        {
            m_bundleList.add(bundle);
        }
    }

    /**
     * Returns the text for a key, or "<<key>>" when no bundle holds it.
     */
    public static String getString(String key)
    {
        synchronized (m_bundleList)
        {
            for (int i = 0; i < m_bundleList.size(); i++)
            {
                try
                {
                    return ((ResourceBundle) m_bundleList.get(i)).getString(key);
                }
                catch (MissingResourceException mre)
                {
                    // try the next bundle
                }
            }
        }
        return "<<" + key + ">>";
    }

    /**
     * Returns the text for a key with its {0}, {1}, ... placeholders filled from args.
     */
    public static String getString(String key, Object[] args)
    {
        return MessageFormat.format(getString(key), args);
    }
}
