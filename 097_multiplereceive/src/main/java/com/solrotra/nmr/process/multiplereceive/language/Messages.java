/*
 * Exposes localized message strings as static fields, filled from a resource bundle when the class
 * loads.
 */
package com.solrotra.nmr.process.multiplereceive.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.solrotra.nmr.process.multiplereceive.language.messages"; //$NON-NLS-1$
	static {
		// NLS assigns each public static String field the bundle value whose key matches its field
		// name.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	@SuppressWarnings("nls")
	private Messages() {
	}

	public static String NO_ACTIVE_WS;
	public static String WARNING;
	public static String SINGLE_RECV;
}
