/*
 * Holds the localized texts of the resolution commands. At class load, NLS fills each public
 * static field from the messages bundle in this package, matching entries by field name.
 */
package com.solrotra.nmr.analysis.res;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.solrotra.nmr.analysis.res.messages"; //$NON-NLS-1$

	public static String ResJsCommand_invalid;
	public static String ResJsCommand_output;
	public static String ResJsCommand_processFailed;
	public static String ResPyCommand_output;
	public static String resTitle;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
