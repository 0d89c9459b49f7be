package com.solrotra.nmr.ftp;

/**
 * Connection settings of one FTP or SFTP client name, as given to initFTP/initSFTP.
 */
public class FTPInfo {
	private String address;
	private String username;
	private String password;
	/** Connect timeout in seconds, kept as text. */
	private String connecttime;
	/** "ftp" or "sftp". */
	private String type;
	private int port;

	/**
	 * A plain FTP entry (port 21).
	 */
	public FTPInfo(String address, String username, String password, String connecttime) {
		this(address, username, password, connecttime, "ftp", 21);
	}

	public FTPInfo(String address, String username, String password, String connecttime, String type, int port) {
		this.address = address;
		this.username = username;
		this.password = password;
		this.connecttime = connecttime;
		this.type = type;
		this.port = port;
	}

	public String getAddress() {
		return address;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getConnecttime() {
		return connecttime;
	}

	public int getPort() {
		return port;
	}

	public boolean isSFTP() {
		return "sftp".equalsIgnoreCase(type);
	}
}
