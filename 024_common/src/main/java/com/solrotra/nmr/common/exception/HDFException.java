/*
 * A checked exception that carries an int type code with its own message. getMessage returns the
 * stored text rather than the superclass message, which is never set.
 */
package com.solrotra.nmr.common.exception;

public class HDFException extends Exception {
	
	/**异常类型*/
    private int exceptionType = 0;
    /**异常消息提示内容*/
    private String message = "";

    public HDFException(int exceptionType, String message) {
        this.exceptionType = exceptionType;
        this.message = message;
    }

	public int getExceptionType() {
		return exceptionType;
	}

	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		return message;
	}
}
