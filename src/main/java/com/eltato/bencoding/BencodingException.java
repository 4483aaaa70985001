package com.eltato.bencoding;

/**
 * This is the generic Exception class used while encoding or decoding the
 * Bencoding data. This class is in extension to RuntimeException just add some
 * useful constructors to pass a Object Throwable.
 * 
 */
public class BencodingException extends RuntimeException
{
	/**
	 * Constructs an instance of <code>BencodingException</code> with the
	 * specified detail message and cause.
	 */
	public BencodingException(String message, Throwable exception)
	{
		// Unchecked, so encoders and decoders can throw it without declaring it.
		super(message, exception);
	}

	/**
	 * Constructs an instance of <code>BencodingException</code> with the
	 * specified cause.
	 * 
	 * @param ex
	 *            the cause.
	 */
	public BencodingException(Throwable ex)
	{
		super(ex);
	}

	/**
	 * Constructs an instance of <code>BencodingException</code> with the
	 * specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public BencodingException(String msg)
	{
		super(msg);
	}
}
