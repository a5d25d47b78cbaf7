package com.valtarex.app.kvm.macros;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.nuova.kvm.MacroExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the keyboard macros offered in the Macros menu and sends a chosen macro to the target.
 */
public class KeyboardMacroManager
{
    protected DefaultViewerMainController m_mainController;
    protected ArrayList m_macroList = new ArrayList();
    protected MacroExecutor m_macroExecutor;

    public KeyboardMacroManager(DefaultViewerMainController mainController)
    {
        m_mainController = mainController;
        m_macroExecutor = new MacroExecutor(mainController);

        addMacro("Ctrl-Alt-Del", new int[] { MacroKeyStroke.USB_CTRL_LEFT, MacroKeyStroke.USB_ALT_LEFT, MacroKeyStroke.USB_DEL });
        addMacro("Alt-Tab", new int[] { MacroKeyStroke.USB_ALT_LEFT, MacroKeyStroke.USB_TAB });
        addMacro("Alt-Esc", new int[] { MacroKeyStroke.USB_ALT_LEFT, MacroKeyStroke.USB_ESC });
        addMacro("Ctrl-Esc", new int[] { MacroKeyStroke.USB_CTRL_LEFT, MacroKeyStroke.USB_ESC });
        addMacro("Alt-F4", new int[] { MacroKeyStroke.USB_ALT_LEFT, MacroKeyStroke.USB_F4 });
        addMacro("Alt-Space", new int[] { MacroKeyStroke.USB_ALT_LEFT, MacroKeyStroke.USB_SPACE });
        addMacro("Alt-Enter", new int[] { MacroKeyStroke.USB_ALT_LEFT, MacroKeyStroke.USB_ENTER });
        addMacro("Print Screen", new int[] { MacroKeyStroke.USB_PRINTSCREEN });
        addMacro("Alt-Print Screen", new int[] { MacroKeyStroke.USB_ALT_LEFT, MacroKeyStroke.USB_PRINTSCREEN });
        addMacro("F1", new int[] { MacroKeyStroke.USB_F1 });
        addMacro("Pause", new int[] { MacroKeyStroke.USB_PAUSE });
    }

    /**
     * Adds a macro that presses the keys in the given order and then releases them in reverse
     * order, as when the keys are held down together.
     */
    protected void addMacro(String name, int[] keyCodes)
    {
        KeyboardMacro macro = new KeyboardMacro(name);
        for (int i = 0; i < keyCodes.length; i++)
        {
            macro.addKeystroke(new MacroKeyStroke(keyCodes[i], true));
        }
        for (int i = keyCodes.length - 1; i >= 0; i--)
        {
            macro.addKeystroke(new MacroKeyStroke(keyCodes[i], false));
        }
        m_macroList.add(macro);
    }

    /**
     * @return the macros, in menu order
     */
    public List getMacros()
    {
        return Collections.unmodifiableList(m_macroList);
    }

    /**
     * Sends the macro's keystrokes to the target; returns when all have been sent.
     */
    public void executeMacro(KeyboardMacro macro)
    {
        m_macroExecutor.executeMacro(macro);
    }
}
