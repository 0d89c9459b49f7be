/*
 * Holds the translated UI strings for this bundle; the static initializer fills each public static
 * String field through NLS from the messages properties bundle, matching keys to field names.
 */
package com.solrotra.nmr.navigator.common.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the properties bundle, located in this class's package.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.navigator.common.language.messages"; //$NON-NLS-1$

	public static String UnLockDataUtil_getGroupFailed;
	
	public static String UnLockDataUtil_unlockFailed;
	
	public static String SearchableNavigator_Search;
	
	public static String SearchableNavigator_History;
	
	public static String SearchableNavigator_InputFile;
	
	public static String SearchableNavigator_Last;
	
	public static String SearchableNavigator_Next;
	
	public static String SearchableNavigator_Close;
	
	public static String SearchableNavigator_No_Result;
	
	public static String SearchableNavigator_Select_Reopen;
	
	/**
	 * Never instantiated; callers read the static fields directly.
	 */
	private Messages() {
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
