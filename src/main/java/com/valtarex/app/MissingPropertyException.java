package com.valtarex.app;

/**
 * Exception thrown when property traversal reaches the root controller without finding
 * a property.
 */
public class MissingPropertyException
		extends RuntimeException
{
	public MissingPropertyException(String msg)
	{
		super(msg);
	}
}
