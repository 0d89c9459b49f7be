/*
 * Stand-in for ftp4j's FTPException, handing on to Apache commons-net: written from our callers
 * only (050_ftp), not from ftp4j. A negative reply of the server, with its code and text.
 */
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public FTPException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Callers look for "code=NNN" in this text (050 FTP4JManager.list treats code=550 as an empty
	 * folder).
	 */
	@Override
	public String toString() {
		return getClass().getName() + " [code=" + code + ", message=" + getMessage() + "]";
	}
}
