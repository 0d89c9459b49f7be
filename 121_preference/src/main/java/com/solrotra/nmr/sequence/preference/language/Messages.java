/*
 * Loads localized strings for the preference pages: the static block has NLS fill each public
 * static String field from the bundle named by BUNDLE_NAME.
 */
package com.solrotra.nmr.sequence.preference.language;

import org.eclipse.osgi.util.NLS;

/**
 * Localized strings for the preference pages
 */
public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.solrotra.nmr.sequence.preference.language.messages"; //$NON-NLS-1$
	
	/**
	 * The bundle key for each field is its exact name, so renaming a field needs the same change
	 * in the properties file.
	 */
	public static String DiagramAppearancePreferencePage_s_color;
	public static String DiagramAppearancePreferencePage_ms_color;
	public static String DiagramAppearancePreferencePage_us_color;
	public static String DiagramAppearancePreferencePage_ns_color;
	public static String DiagramAppearancePreferencePage_phase;
	public static String DiagramAppearancePreferencePage_power;

	public static String DiagramGeneralPreferencePage_description;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
