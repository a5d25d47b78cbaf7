package com.valtarex.app.kvm.actions;

import com.valtarex.app.AppResourceManager;
import com.valtarex.app.kvm.DefaultViewerMainController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class FileExitAction extends AbstractAction
{
    DefaultViewerMainController m_mainController;

    public FileExitAction(DefaultViewerMainController mainController)
    {
        super(mainController.getAppResourceManager().getString("MainMenu_File_Exit"));
        
        m_mainController = mainController;
    }

    public void actionPerformed(ActionEvent ae)
    {
        // Starts as true, so an exception thrown from shutdown still lets the application exit.
        boolean shutdownCompleted = true;
        
        try
        {   
            // call the shutdown handler on the main controller so 
            // it can cleanup any resources and do what it must before
            // shutting down
            shutdownCompleted = m_mainController.shutdown();

            m_mainController.getLog()
                            .println("Call to shutdown returned: "
                                    + shutdownCompleted);
        }
        catch (Exception e)
        {
            // Exceptions are only printed here; the finally block below still decides whether to
            // exit.
            e.printStackTrace();
        }
        finally
        {
            // unless shutdown reported that it did not complete,
            // exit the application
            if (shutdownCompleted)
            {
                // The application stays open only when shutdown explicitly returned false.
                m_mainController.exitApp(0);
            }
        }
    }
}
