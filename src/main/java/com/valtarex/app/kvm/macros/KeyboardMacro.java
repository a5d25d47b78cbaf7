package com.valtarex.app.kvm.macros;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents a list of <code>MacroKeyStroke</code>s.
 */
public class KeyboardMacro
{
    protected String m_name;
    protected ArrayList m_keyStrokeList;

    /**
     * Starts with no keystrokes; the name is stored as given, even if null.
     */
    public KeyboardMacro(String name)
    {
        m_keyStrokeList = new ArrayList();
        m_name = name;
    }

    /**
     * @param keystroke the keystroke to append to this macro
     */
    public void addKeystroke(MacroKeyStroke keystroke)
    {
        // Appends in playback order; duplicates and null are accepted unchecked.
        m_keyStrokeList.add(keystroke);
    }

    public String getName()
    {
        return m_name;
    }

    /**
     * @return Returns an unmodifiable view of the keyStrokeList.
     */
    public List getKeystrokes()
    {
        // Callers cannot modify the list, but the view reflects keystrokes added later.
        return Collections.unmodifiableList(m_keyStrokeList);
    }
}
