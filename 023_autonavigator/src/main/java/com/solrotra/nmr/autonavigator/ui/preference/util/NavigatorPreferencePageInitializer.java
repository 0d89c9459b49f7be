/*
 * Registers defaults for the AutoNavigator preference keys: both the exp-node decorator style and
 * the root decorator style default to true, so getBoolean returns true until a user stores false.
 */
package com.solrotra.nmr.autonavigator.ui.preference.util;

import com.solrotra.nmr.autonavigator.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class NavigatorPreferencePageInitializer extends
		AbstractPreferenceInitializer {

	public NavigatorPreferencePageInitializer() {
		super();
	}

	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		store.setDefault(INavigatorPreferenceConstants.DECORATORS_STYLE_AUTO, true);
		store.setDefault(INavigatorPreferenceConstants.ROOT_STYLE_AUTO, true);
	}

}
