/*
 * Seeds default preference values: when the runtime asks for defaults, it takes the plugin's store
 * and lets DiagramAppearancePreferencePage.initDefaults write all six color defaults.
 */
package com.solrotra.nmr.sequence.preference.page;

import com.solrotra.nmr.sequence.preference.PreferencePlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class DiagramPreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IPreferenceStore store = getPreferenceStore();
		DiagramAppearancePreferencePage.initDefaults(store);
	}
	
	protected IPreferenceStore getPreferenceStore() {
		return PreferencePlugin.getDefault().getPreferenceStore();
	}
}
