/*
 * Registers 28 as the default shim coil count in the plug-in's preference store, so reads of that
 * key return 28 until a user value is stored.
 */
package com.solrotra.nmr.instrument.magnetctrl.pref;

import com.solrotra.nmr.instrument.magnetctrl.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class MagnetCtrlPrefInitializer extends AbstractPreferenceInitializer {

	public MagnetCtrlPrefInitializer() {
	}

	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setDefault(MagnetCtrlPrefConst.INSTRUMENT_SHIM_PARAM_SHIMCOILSNUM, 28);
	}

}
