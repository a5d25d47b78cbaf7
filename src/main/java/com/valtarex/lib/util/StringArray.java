package com.valtarex.lib.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * String-typed wrapper around a Vector.
 */
public class StringArray 
{
	private java.util.Vector m_vector;
	public StringArray() 
	{
		super();
		m_vector = new java.util.Vector();
	}

	public StringArray(int initialCapacity) 
	{
		super();
		m_vector = new java.util.Vector(initialCapacity);
	}

	public StringArray(int initialCapacity, int capacityIncrement) 
	{
		super();
		m_vector = new java.util.Vector(initialCapacity, capacityIncrement);
	}

	/**
	 * @param obj
	 * @see java.util.Vector#addElement(java.lang.Object)
	 */
	public void addElement(String obj) 
	{
		m_vector.addElement(obj);
	}

	/**
	 * @return
	 * @see java.util.Vector#capacity()
	 */
	public final int capacity() 
	{
		return m_vector.capacity();
	}

	/**
	 * @param elem
	 * @return
	 * @see java.util.Vector#contains(java.lang.Object)
	 */
	public final boolean contains(String elem) 
	{
		return m_vector.contains(elem);
	}

	/**
	 * @param anArray
	 * @see java.util.Vector#copyInto(java.lang.Object[])
	 */
	public final synchronized void copyInto(String[] anArray) 
	{
		m_vector.copyInto(anArray);	
		
	}

	/**
	 * @param index
	 * @return
	 * @see java.util.Vector#elementAt(int)
	 */
	public final synchronized String elementAt(int index) 
	{
		return (String)m_vector.elementAt(index);
	}

	/**
	 * @return
	 * @see java.util.Vector#elements()
	 */
	public final synchronized Enumeration elements() 
	{
		return m_vector.elements();
	}

	/**
	 * @param minCapacity
	 * @see java.util.Vector#ensureCapacity(int)
	 */
	public final synchronized void ensureCapacity(int minCapacity) 
	{
		m_vector.ensureCapacity(minCapacity);
	}

	/**
	 * @return
	 * @see java.util.Vector#firstElement()
	 */
	public final synchronized String firstElement() 
	{
		return (String)m_vector.firstElement();
	}

	/**
	 * @param elem
	 * @param index
	 * @return
	 * @see java.util.Vector#indexOf(java.lang.Object, int)
	 */
	public final synchronized int indexOf(String elem, int index) 
	{
		return m_vector.indexOf(elem, index);
	}

	/**
	 * @param elem
	 * @return
	 * @see java.util.Vector#indexOf(java.lang.Object)
	 */
	public final synchronized int indexOf(String elem) 
	{
		return m_vector.indexOf(elem);
	}

	/**
	 * @param obj
	 * @param index
	 * @see java.util.Vector#insertElementAt(java.lang.Object, int)
	 */
	public final synchronized void insertElementAt(String obj, int index) 
	{
		m_vector.insertElementAt(obj, index);
	}

	/**
	 * @return
	 * @see java.util.Vector#isEmpty()
	 */
	public final boolean isEmpty() 
	{
		return m_vector.isEmpty();
	}

	/**
	 * @return
	 * @see java.util.Vector#lastElement()
	 */
	public final synchronized String lastElement() 
	{
		return (String)m_vector.lastElement();
	}

	/**
	 * @param elem
	 * @return
	 * @see java.util.Vector#lastIndexOf(java.lang.Object)
	 */
	public final int lastIndexOf(String elem) 
	{
		return m_vector.lastIndexOf(elem);
	}

	/**
	 * @param elem
	 * @param index
	 * @return
	 * @see java.util.Vector#lastIndexOf(java.lang.Object, int)
	 */
	public final synchronized int lastIndexOf(String elem, int index) 
	{
		return m_vector.lastIndexOf(elem, index);
	}

	/**
	 * @see java.util.Vector#removeAllElements()
	 */
	public final synchronized void removeAllElements() 
	{
		m_vector.removeAllElements();
	}

	/**
	 * @param obj
	 * @return
	 * @see java.util.Vector#removeElement(java.lang.Object)
	 */
	public final synchronized boolean removeElement(String obj) 
	{
		return m_vector.removeElement(obj);
	}

	/**
	 * @param index
	 * @see java.util.Vector#removeElementAt(int)
	 */
	public final synchronized void removeElementAt(int index) 
	{
		m_vector.removeElementAt(index);
	}

	/**
	 * @param obj
	 * @param index
	 * @see java.util.Vector#setElementAt(java.lang.Object, int)
	 */
	public final synchronized void setElementAt(String obj, int index) 
	{
		m_vector.setElementAt(obj, index);
	}

	/**
	 * @param newSize
	 * @see java.util.Vector#setSize(int)
	 */
	public final synchronized void setSize(int newSize) 
	{
		m_vector.setSize(newSize);
	}

	/**
	 * @return
	 * @see java.util.Vector#size()
	 */
	public final int size() 
	{
		return m_vector.size();
	}

	/**
	 * @return
	 * @see java.util.Vector#toString()
	 */
	public final synchronized String toString() 
	{
		return m_vector.toString();
	}

	/**
	 * @see java.util.Vector#trimToSize()
	 */
	public final synchronized void trimToSize() 
	{
		m_vector.trimToSize();
	}

}
