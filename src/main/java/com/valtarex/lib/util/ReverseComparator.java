package com.valtarex.lib.util;

import java.util.Comparator;

public class ReverseComparator implements Comparator
{
	private Comparator m_cPeer;
	public ReverseComparator(Comparator c)
	{
		super();
		assert c!=null;
		m_cPeer = c;
	}
	
	/**
	 * Compares in the reverse order of the peer comparator.
	 */
	public int compare(Object o1, Object o2)
	{
		return m_cPeer.compare(o2, o1);
	}
}
