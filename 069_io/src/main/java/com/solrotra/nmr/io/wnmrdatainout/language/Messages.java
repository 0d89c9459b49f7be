/*
 * Exposes localized text for this package. The static block has Eclipse NLS load the messages
 * bundle and assign each key's value to the public static String field of the same name.
 */
package com.solrotra.nmr.io.wnmrdatainout.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.solrotra.nmr.io.wnmrdatainout.language.messages"; //$NON-NLS-1$

	private Messages() {
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String File_CAN_NOT_OPEN;
	public static String FN_CAN_NOT_BE_EQUAL;
	public static String In_readFileFailed;
	public static String In_inconsistentWithParams;
	public static String RePackingFid;
	public static String RePackingFidOver;
	public static String RePackingSpec;
	public static String RePackingSpecOver;
}
