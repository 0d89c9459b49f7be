/*
 * Stand-in for ftp4j's FTPConnector, handing on to Apache commons-net: written from our callers
 * only (050_ftp), not from ftp4j. Holds the connect timeout the client uses when it connects.
 */
package it.sauronsoftware.ftp4j;

public class FTPConnector {

	/** Seconds; 0 leaves the system default. */
	private int connectionTimeout = 0;

	/**
	 * @param connectionTimeout seconds to wait for the server to accept the connection
	 */
	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	int getConnectionTimeout() {
		return connectionTimeout;
	}
}
