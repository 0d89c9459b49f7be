/*
 * Holds localized FTP message texts: when the class loads, NLS fills each public static String
 * field from the messages bundle entry whose key matches the field name, and the private
 * constructor prevents instances.
 */
package com.solrotra.nmr.ftp.language;

import org.eclipse.osgi.util.NLS;

/**
 * Message localization class to extract strings from properties file.
 * 
 */
public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.solrotra.nmr.ftp.language.messages"; //$NON-NLS-1$
	
	public static String FTP4JManager_Start_Upload_File;
	public static String FTP4JManager_Finish_Upload_File;
	public static String FTP4JThread_Failed_Upload_File;
	public static String FTP4JThread_Success_Upload_File;
	
	public static String FTP4JManager_Failed_ConnectAndLogin_FTP;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
