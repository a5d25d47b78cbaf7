package com.valtarex.app;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Controller of a dialog with OK, Cancel and Apply buttons. Apply commits the dialog's changes,
 * OK applies them and hides the dialog, Cancel drops them and hides the dialog.
 * The action labels use the static lookup: a subclass may override getAppResourceManager with
 * fields that are not set yet while this constructor runs.
 */
public class DialogController extends Controller
{
    protected Action m_okAction;
    protected Action m_cancelAction;
    protected Action m_applyAction;

    public DialogController(String name, Controller parentController)
    {
        super(name, parentController);
        m_okAction = new OKAction();
        m_cancelAction = new CancelAction();
        m_applyAction = new ApplyAction();
    }

    public Action getOKAction()
    {
        return m_okAction;
    }

    public Action getCancelAction()
    {
        return m_cancelAction;
    }

    public Action getApplyAction()
    {
        return m_applyAction;
    }

    /**
     * Shows the view; subclasses build their view here.
     */
    public void showDialog()
    {
        if (m_view != null)
        {
            m_view.setVisible(true);
        }
    }

    /**
     * Commits the dialog's changes; the base class has none.
     */
    public void performApplyAction()
    {
    }

    /**
     * Drops the uncommitted view properties and hides the view.
     */
    public void performCancelAction()
    {
        clearViewProperties();
        if (m_view != null)
        {
            m_view.setVisible(false);
        }
    }

    class OKAction extends AbstractAction
    {
        OKAction()
        {
            super(AppResourceManager.getString("IDFF_OK"));
        }

        public void actionPerformed(ActionEvent e)
        {
            performApplyAction();
            if (m_view != null)
            {
                m_view.setVisible(false);
            }
        }
    }

    class CancelAction extends AbstractAction
    {
        CancelAction()
        {
            super(AppResourceManager.getString("IDFF_CANCEL"));
        }

        public void actionPerformed(ActionEvent e)
        {
            performCancelAction();
        }
    }

    class ApplyAction extends AbstractAction
    {
        ApplyAction()
        {
            super(AppResourceManager.getString("IDFF_APPLY"));
        }

        public void actionPerformed(ActionEvent e)
        {
            performApplyAction();
        }
    }
}
