package com.solrotra.nmr.consolecomm.constants;

public interface IFTPConstants {
	// the caption for FTP connection
	public final String FTPNAME_AUTOMATION = "Automation";
	public final String FTPNAME_GLOBAL = "Global";
	// transfer direction
	public final String FTP_UPLOAD = "upload";
	public final String FTP_DOWNLOAD = "download";
}
