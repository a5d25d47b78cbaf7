/*
 * Shows a security dialog whenever the KVM session reports a VALIDATE_CERTIFICATE property change.
 * The constructor registers a session listener. On each such event the listener reads the
 * session's map for that property, builds a fresh dialog through showDialog, fills it with the map
 * and makes it visible.
 */
package com.valtarex.app.security;

import com.valtarex.app.DialogController;
import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.event.KvmSessionListenerAdapter;
import com.valtarex.kvm.base.ui.ViewerMainController;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;

/**
 * user SecurityDialog to get user's response.
 *
 */
public class SecurityDialogController extends DialogController {
    protected Object monitor = new Object();

    private MyKVMSessionListener sessionListener = new MyKVMSessionListener();
    protected KvmSession m_kvmSession;

    SecurityDialog securityDialog;

    /**
     * Registers the listener at once, so the main controller must already hold a session when this
     * is built.
     */
    public SecurityDialogController(DefaultViewerMainController mainController)
    {
        super("SecuritytDialogController", mainController);
        m_kvmSession = mainController.getKVMSession();
        m_kvmSession.addListener(this.sessionListener);
    }


    public ViewerMainController getMainController()
    {
        return (ViewerMainController)m_parentController;
    }

    public
    void showDialog( )
    {
        securityDialog = new SecurityDialog(this, true);
    }

    class MyKVMSessionListener extends KvmSessionListenerAdapter
    {
        public
        void propertyChange( PropertyChangeEvent evt )
        {
            // The name match ignores case, and any other property change does nothing here.
            if( evt.getPropertyName().equalsIgnoreCase("VALIDATE_CERTIFICATE") )
            {
                HashMap response = (HashMap) m_kvmSession.getProperty("VALIDATE_CERTIFICATE");
                showDialog();
                securityDialog.setValues(response);
                securityDialog.setVisible(true);
             }
        }
    }
}
