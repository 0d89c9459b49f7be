/*
 * A checked exception whose getMessage returns the constructor's text, kept in its own field.
 */
package com.solrotra.nmr.common.exception.jy;

public class ErrorException extends Exception {
	
	private static final long serialVersionUID = 1L;
	private String message = "";


	public ErrorException(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return this.message;
	}
}
