/*
 * Checked exception that carries an int type code, such as CANCEL_EXPERIMENT, and a message of its
 * own.
 */
package com.solrotra.nmr.consolecomm.exception;

public class SearchShimException extends Exception {
	/**
	 * SearchShim自定义异常
	 * 
	 * */
	private static final long serialVersionUID = 1L;
	/**
	 * SearchShim过程中，取消实验的标志
	 * 
	 * */
	public static final int CANCEL_EXPERIMENT = 1;

	private int exceptionType;
	private String message;

	public SearchShimException(int type, String message) {
		this.exceptionType = type;
		this.message = message;
	}

	public int getExceptionType() {
		return exceptionType;
	}

	/**
	 * The message is held in this class rather than passed to super, so getMessage is overridden
	 * to return it.
	 */
	@Override
	public String getMessage() {
		return message;
	}
}
