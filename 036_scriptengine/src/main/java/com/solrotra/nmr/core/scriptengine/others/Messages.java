/*
 * Holds localized message strings as public static fields, which NLS fills by field name from the
 * messages bundle when the class loads.
 */
package com.solrotra.nmr.core.scriptengine.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.solrotra.nmr.core.scriptengine.others.messages"; //$NON-NLS-1$

	public static String ImporterTopLevel_NotFindPara;
	public static String paraReadonly;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
