/*
 * Binds one keyboard macro to a Swing action named after it, so a menu item built from the action
 * hands that macro to the manager to run.
 */
package com.valtarex.app.kvm.macros;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

public class MacroAction extends AbstractAction
{
    protected KeyboardMacro m_macro;
    protected KeyboardMacroManager m_macroManager;
    
    public MacroAction(KeyboardMacroManager macroManager, KeyboardMacro macro)
    {
        super(macro.getName());
        m_macro = macro;
        m_macroManager = macroManager;
    }

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();

        // Any source other than a menu item stops with a runtime exception before the macro runs.
        if (!(source instanceof JMenuItem))
        {
            throw new RuntimeException(
                "MenuAction invoked from non MenuItem component!  Component was a (" +
                source.getClass().getName() + ")");
        }

        m_macroManager.executeMacro(m_macro);
    }
}
