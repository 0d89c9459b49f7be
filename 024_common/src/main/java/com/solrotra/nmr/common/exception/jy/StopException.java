/*
 * A checked exception that keeps its message in the field msg, and getMessage returns that field
 * instead of the superclass message.
 */
package com.solrotra.nmr.common.exception.jy;

public class StopException extends Exception {
	
	private static final long serialVersionUID = 1L;
	private String msg = "";

	public StopException(String message) {
		msg = message;
	}

	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		return msg;
	}

}
