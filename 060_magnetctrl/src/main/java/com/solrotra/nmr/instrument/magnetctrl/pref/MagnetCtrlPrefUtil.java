/*
 * Reads the configured shim coil count from the plug-in's preference store, which is looked up
 * once when the class is loaded.
 */
package com.solrotra.nmr.instrument.magnetctrl.pref;

import com.solrotra.nmr.instrument.magnetctrl.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class MagnetCtrlPrefUtil {

	private static IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	
	public static int getShimCoilsNum() {
		return store.getInt(MagnetCtrlPrefConst.INSTRUMENT_SHIM_PARAM_SHIMCOILSNUM);
	}
}
