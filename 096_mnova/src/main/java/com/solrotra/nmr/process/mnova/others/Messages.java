/*
 * Holds the plug-in's user-facing strings. When the class loads, NLS fills each public static
 * field from the entry with the same key in the messages bundle.
 */
package com.solrotra.nmr.process.mnova.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.solrotra.nmr.process.mnova.others.messages"; //$NON-NLS-1$

	public static String OpenMnovaHandler_NoWs;
	public static String OpenMnovaHandler_OpenFailed;
	public static String MnovaPreferencePage_Description;
	public static String Folder_Cannot_Be_Executed;
	public static String Mnova_Browse;
	
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
