/*
 * Checked exception for the crypto library; every constructor forwards only its message and cause
 * to Exception.
 */
package com.ca.sso.smcrypto;

public class SmCryptoLibException extends 	Exception
{
	/**
	 * Fixed value keeps serialized instances compatible.
	 */
	private static final long serialVersionUID = 3551486986288297858L;
    
	public SmCryptoLibException()
	{
		super();
	}

	public SmCryptoLibException( String message )
	{
		super(message);
	}

	public SmCryptoLibException( Throwable cause )
	{
		super(cause);
	}

	public SmCryptoLibException( String message, Throwable cause )
	{
		super(message, cause);
	}

	public SmCryptoLibException( int errorCode )
	{
		super();
	}

	public SmCryptoLibException( int errorCode, String message )
	{
		super( message );
	}

	public SmCryptoLibException( int errorCode, Throwable cause )
	{
		super( cause );
	}

	public SmCryptoLibException( int errorCode, String message, Throwable cause )
	{
		super( message, cause );
	}
}
