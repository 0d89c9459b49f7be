/*
 * Reads the number of digits shown for integral values from the plugin's preference store, using
 * the same key that the initializer and the preference page use.
 */
package com.solrotra.nmr.analysis.integration.pref;

import com.solrotra.nmr.analysis.integration.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class IntegralPrefHelper {
	
	public static final String SHOW_DIGITS= "ShowDigits";//$NON-NLS-1$
	
	/**
	 * The store is fetched once, when the class loads, so the plugin's Activator must already be
	 * running before this class is first used.
	 */
	private static IPreferenceStore store = Activator.getDefault()
			.getPreferenceStore();
	
	public static int getshowDigits(){
		return store.getInt(SHOW_DIGITS);
	}

}
