/*
 * Exposes localized message templates as public static String fields. The static initializer has
 * Eclipse NLS fill each field from the resource bundle entry with the same name.
 */
package com.solrotra.nmr.core.datacenter.other;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.solrotra.nmr.core.datacenter.other.messages"; //$NON-NLS-1$
	public static String ReadOnly;
	public static String ConvertFailed;
	public static String ConvertNull;
	public static String InputInvalidMaxMin;
	public static String InputInvalid;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
