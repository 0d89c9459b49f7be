/*
 * Sets the default ShowDigits value to 2 in the plugin preference store, so reads made before any
 * user change return 2.
 */
package com.solrotra.nmr.analysis.peak.pref;

import com.solrotra.nmr.analysis.peak.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PeakPreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// This is a default, not a stored value: a reset on the preference page restores it, and
		// it is not saved as a user setting.
		store.setDefault(PeakPrefHelper.SHOW_DIGITS, 2);
	}
	
}
