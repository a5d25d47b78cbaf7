package com.valtarex.nuova.kvm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valtarex.app.AppResourceManager;

import java.awt.Window;

import org.junit.jupiter.api.Test;

class MainTest
{
    @Test
    void missingLocalizationBundleFallsBackToTheBuiltInOne() throws Exception
    {
        // nothing listens on port 1, so the connection fails at once and the viewer waits
        try
        {
            new Main().runApp(new String[] { "lfile=com.valtarex.NoSuchRes", "ip=127.0.0.1", "kmport=1", "vport=1" });

            assertEquals("com.valtarex.nuova.kvm.Res", System.getProperty("ResourceFile"));
            assertEquals("Exit", AppResourceManager.getString("MainMenu_File_Exit"));
        }
        finally
        {
            for (Window w : Window.getWindows())
                w.dispose();
        }
    }
}
