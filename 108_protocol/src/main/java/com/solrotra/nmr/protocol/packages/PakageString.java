package com.solrotra.nmr.protocol.packages;

/**
 * Holds a package as text with its source address. Both fields start as empty strings, not null.
 */
public class PakageString {
	
	// package source ip address
	private String ipAddress = "";
	
	// package string information
	private String pkgString = "";
	
	/**
	 * @Description Class Constructor
	 * @param void
	 * @return void
	 */
	public PakageString() {
		
	}
	
	/**
	 * @Description Class Constructor
	 * @param String pkgString Package string information
	 * @return void
	 */
	public PakageString(String pkgString) {
		this.pkgString = pkgString;
	}
	
	/**
	 * @Description Class Constructor
	 * @param String ipAddress package source ip
	 * @param String pkgString Package string information
	 * @return void
	 */
	public PakageString(String ipAddress, String pkgString) {
		// Values are stored as passed, including null.
		this.ipAddress = ipAddress;
		this.pkgString = pkgString;
	}

	/**
	 * @Description	get package source ip address
	 * @param void
	 * @return	package source ip address
	 */
	public String getIpAddress() {
		return ipAddress;
	}

	/**
	 * @Description	set package source ip address
	 * @param	ipAddress package source ip address
	 */
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * @Description	Get Package String information
	 * @param void
	 * @return	String	Package String information
	 */
	public String getPkgString() {
		return pkgString;
	}

	/**
	 * @Description	Set Package String Information
	 * @param	String	Package String information
	 */
	public void setPkgString(String pkgString) {
		this.pkgString = pkgString;
	}
	

}
