/*
 * NLS message holder: when the class loads, the static initializer fills each public String field
 * from the entry of the same name in the messages bundle.
 */
package com.solrotra.nmr.ftpui.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.solrotra.nmr.ftpui.language.messages"; //$NON-NLS-1$
    

	public static String FTP4JManager_Question_Want_Upload_NMRFile;
	public static String FTP4JManager_Error_FTP_Ennable;
	public static String FTP4JUIManager_Error_NotFind_FTPInfo_Check_Database;
	
	static {
	    // initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages() {}
}
