/*
 * Menu action for the shared user list dialog. It keeps the latest "SHARED_USRES" vector from the
 * session. A listener refreshes that vector on each change and forwards it to the dialog once the
 * controller exists. Each click reads the property again, creates the controller on first use or
 * otherwise pushes the list into it, and then shows the dialog.
 */
package com.valtarex.app.users;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.event.KvmSessionListenerAdapter;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.Vector;

import javax.swing.AbstractAction;

public class UserListDialogAction extends AbstractAction
{
    DefaultViewerMainController m_mainController;
    Vector m_userList;
    protected UserListDialogController m_dialogController;
    protected KvmSession m_kvmSession;

    public UserListDialogAction(DefaultViewerMainController mainController)
    {
        super(mainController.getResource("MenuItem_UserListDialog"));
        m_mainController = mainController;
        m_kvmSession = m_mainController.getKVMSession();
        m_kvmSession.addListener( new KvmSessionListenerAdapter()
        {
            public
            void propertyChange( PropertyChangeEvent evt )
            {
                if( evt.getPropertyName().equals("SHARED_USRES") )
                {

                    m_userList = (Vector)m_kvmSession.getProperty("SHARED_USRES");
                    // Before the first click there is no controller, so the update is only stored;
                    // the next click reads the property again anyway.
                    if( m_dialogController != null )
                    {
                        m_dialogController.setUserData( m_userList );
                    }

                }
            }
          });
    }

    public
    void actionPerformed( ActionEvent evt )
    {
        m_userList = (Vector)m_kvmSession.getProperty("SHARED_USRES");
        if( m_dialogController == null )
        {
            m_dialogController = new UserListDialogController(m_mainController, m_userList);
        }
        else
        {
            m_dialogController.setUserData( m_userList );
        }
        m_dialogController.showDialog();
    }
}
