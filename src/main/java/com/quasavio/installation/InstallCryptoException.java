/*
 * Carries a numeric error code, plus either a description or a wrapped cause, out of the crypto
 * helper; its command-line entry point uses the code as the exit status.
 */
package com.quasavio.installation;

public class InstallCryptoException extends Exception {
	private Exception e = null;
	private int errorCode;
	private String description = "";

	public InstallCryptoException(int errorCode, Exception ex)  {
		super();
		e = ex;
		this.errorCode = errorCode;
	}
	
	public InstallCryptoException( int errorCode ) {
		super();
		this.errorCode = errorCode;
	}
	
	public InstallCryptoException( int errorCode, String description ) {
		super();
		this.errorCode = errorCode;
		this.description = description;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getDescription() {
		return description;
	}
	
	public Exception getException() {
		return e;
	}
	
	/**
	 * Fields are joined with single spaces and an unset cause prints as null; for example, code 2
	 * alone gives "2  null".
	 */
	public String toString() {
		return "" + errorCode + " " + description + " " + e;
	}
	
}
