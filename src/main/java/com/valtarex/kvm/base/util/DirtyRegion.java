/*
 * Keeps a bounding box of changed screen area as four public edges: combine stretches it to also
 * cover another box, set replaces it, and isEmpty reports whether anything is covered. set,
 * combine, isEmpty and toString lock on the instance; getWidth, getHeight and direct field access
 * do not.
 */
package com.valtarex.kvm.base.util;

/**
 * This class is used to track screen changes. The region grows to cover every area that
 * has been modified since it was last reset.
 */
public class DirtyRegion
{
    public int m_minX;
    public int m_minY;
    public int m_maxX;
    public int m_maxY;

    public DirtyRegion()
    {
        // Minimums at Integer.MAX_VALUE and maximums at 0 make the first combine adopt the
        // incoming box, e.g. combine(10, 20, 50, 60) gives exactly 10, 20 : 50, 60; until then
        // isEmpty is true.
        m_minX = m_minY = Integer.MAX_VALUE;
        m_maxX = m_maxY = 0;
    }

    public DirtyRegion(int minX, int minY, int maxX, int maxY)
    {
        m_minX = minX;
        m_minY = minY;
        m_maxX = maxX;
        m_maxY = maxY;
    }

    public synchronized void set(DirtyRegion r)
    {
        m_minX = r.m_minX;
        m_minY = r.m_minY;
        m_maxX = r.m_maxX;
        m_maxY = r.m_maxY;
    }

    public synchronized void set(int minX, int minY, int maxX, int maxY)
    {
        m_minX = minX;
        m_minY = minY;
        m_maxX = maxX;
        m_maxY = maxY;
    }

    public synchronized void combine(DirtyRegion r)
    {
        m_minX = (r.m_minX < m_minX) ? r.m_minX : m_minX;
        m_minY = (r.m_minY < m_minY) ? r.m_minY : m_minY;

        m_maxX = (r.m_maxX > m_maxX) ? r.m_maxX : m_maxX;
        m_maxY = (r.m_maxY > m_maxY) ? r.m_maxY : m_maxY;
    }

    public synchronized void combine(int minX, int minY, int maxX, int maxY)
    {
        m_minX = (m_minX < minX) ? m_minX : minX;
        m_minY = (m_minY < minY) ? m_minY : minY;

        m_maxX = (m_maxX > maxX) ? m_maxX : maxX;
        m_maxY = (m_maxY > maxY) ? m_maxY : maxY;
    }

    public synchronized boolean isEmpty()
    {
        // A box whose max equals its min on either axis counts as empty.
        return (m_maxX - m_minX <= 0) || (m_maxY - m_minY <= 0);
    }

    public int getWidth()
    {
        return m_maxX - m_minX;
    }

    public int getHeight()
    {
        return m_maxY - m_minY;
    }

    @Override
    public synchronized String toString()
    {
        return "" + m_minX + ", " + m_minY + " : " + m_maxX + ", " + m_maxY;
    }
}
