/*
 * Sets both navigator decoration preferences to a default of true in the plug-in's store, so
 * reading either boolean gives true until a user stores false.
 */
package com.solrotra.nmr.navigator.ui.preference.util;

import com.solrotra.nmr.navigator.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class NavigatorPreferencePageInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setDefault(INavigatorPreferenceConstants.DECORATORS_STYLE, true);
		store.setDefault(INavigatorPreferenceConstants.ROOT_STYLE, true);
	}

}
