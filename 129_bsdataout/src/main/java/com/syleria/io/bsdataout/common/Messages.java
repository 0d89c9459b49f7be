/*
 * Holds localized message strings for this package. The static block has NLS fill each public
 * static field from the bundle entry whose key equals the field's name.
 */
package com.syleria.io.bsdataout.common;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * Base name of the properties bundle that NLS loads.
	 */
	private static final String BUNDLE_NAME = "com.syleria.io.bsdataout.common.messages";

	/**
	 * constructor
	 */
	private Messages()
	{
		// Do nothing
	}

	/**
	 * Each field name must match a key in the bundle to receive its text.
	 */
	public static String In_missingParamFiles;
	public static String In_inconsistentWithParams;
	public static String In_importFidFailed;
	public static String In_importSpecFailed;
	public static String In_importAcquParamsFailed;
	public static String In_readFileFailed;
	public static String In_noSpec;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
