/*
 * Exposes the ShowDigits preference key and reads its current integer value from the plugin
 * preference store.
 */
package com.solrotra.nmr.analysis.peak.pref;

import com.solrotra.nmr.analysis.peak.Activator;

public class PeakPrefHelper {
	
	public static final String SHOW_DIGITS = "ShowDigits";

	public static int getshowDigits(){
	    // If neither a value nor a default is set, the JFace store returns 0.
	    return Activator.getDefault().getPreferenceStore().getInt(SHOW_DIGITS);
	}
	
}
