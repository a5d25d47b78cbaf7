/*
 * Controller for a dialog listing users. It holds the list it was given, builds the dialog once on
 * first show and hides it on OK.
 */
package com.valtarex.app.users;

import com.valtarex.app.Controller;
import com.valtarex.app.MainController;
import com.valtarex.kvm.base.ui.ViewerMainController;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;

/**
 * Displays a list of users on the connected server.
 */
public class UserListDialogController extends Controller
{
    protected Action m_okAction;
    Vector m_userList;
    public UserListDialogController(MainController mainController, Vector userList)
    {
        super("UserListDialogController", mainController);
        m_okAction = new OKAction();
        m_userList = userList;
    }


    public ViewerMainController getMainController()
    {
        return (ViewerMainController)m_parentController;
    }

    public void showDialog()
    {
        // The view is built once with the constructor's list; later lists reach it only through
        // setUserData.
        if( m_view == null )
        {
            m_view = new UserListDialog(this, true, m_userList);
            ( (JDialog) m_view ).setTitle( m_parentController.getResource( "MenuItem_UserListDialog" ) );
        }
        m_view.setVisible(true);
    }

    /**
     * Casts the view directly, so it must be called after showDialog has created it; m_userList
     * itself is not updated here.
     */
    public void setUserData( Vector userList )
    {
        ((UserListDialog)m_view).setUserData(userList);
    }

    class OKAction extends AbstractAction
    {
        OKAction()
        {
            super("OK");
        }

        public void actionPerformed( ActionEvent evt )
        {
            m_view.setVisible(false);
        }
    }

}
