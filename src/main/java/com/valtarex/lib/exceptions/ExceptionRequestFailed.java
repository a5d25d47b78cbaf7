package com.valtarex.lib.exceptions;

/**
 * Thrown when a request to a device, library or remote party could not be carried out.
 */
public class ExceptionRequestFailed extends Exception
{
	public ExceptionRequestFailed()
	{
		super();
	}

	public ExceptionRequestFailed(String message)
	{
		super(message);
	}
}
