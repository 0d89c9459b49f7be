/*
 * Registers the default value of the tune nuclear preference in the plug-in's preference store, so
 * reading that key returns it until a user value is stored. NuclearContentProvider.init also
 * resets the table to this string.
 */
package com.solrotra.nmr.instrument.tune.pref;

import com.solrotra.nmr.instrument.tune.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class TunePrefInitializer extends AbstractPreferenceInitializer {
	/**
	 * instrument pref initializer
	 */
	public void initializeDefaultPreferences() {
		// get preference store
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		// init
		store.setDefault(TunePrefConst.INSTRUMENT_TUNE_PARAM_TUNENUC,
				"@H1 100.0 26.7522128 1/2@C13 25.14502 6.728284 1/2@N15 10.136767 -2.71261804 1/2@F19 94.094011 25.18148 1/2@P31 40.480742 10.8394 1/2@");
	}
}
