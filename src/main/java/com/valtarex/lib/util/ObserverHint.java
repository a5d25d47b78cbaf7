package com.valtarex.lib.util;

/**
 * Simple class to provide a hint type and object hint
 */
public class ObserverHint
{
    
    int     m_nHint;
    Object  m_objectHint;
    
    public ObserverHint( int nHint, Object objectHint)
    {
        m_nHint = nHint;
        m_objectHint = objectHint;
    }

    /**
     * @return the hint identifier
     */
    public int getHint()
    {
        return m_nHint;
    }

    /**
     * @return the hint object
     */
    public Object getHintObject()
    {
        return m_objectHint;
    }
}
