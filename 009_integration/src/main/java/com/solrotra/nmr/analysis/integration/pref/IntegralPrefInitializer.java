/*
 * Registers 2 as the default for the digits preference, so getshowDigits returns 2 until the user
 * saves another value.
 */
package com.solrotra.nmr.analysis.integration.pref;

import com.solrotra.nmr.analysis.integration.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class IntegralPrefInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setDefault(IntegralPrefHelper.SHOW_DIGITS,2);
	}

}
