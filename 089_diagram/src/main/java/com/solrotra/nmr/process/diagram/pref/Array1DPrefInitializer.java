/*
 * Registers defaults for the four trace-coloring keys: both gradient ends RGB(0, 0, 255), mode
 * gradient, and palette name "Tab10". The helper and both field editors fall back to these values
 * when a stored value is empty.
 */
package com.solrotra.nmr.process.diagram.pref;

import com.solrotra.nmr.process.diagram.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

public class Array1DPrefInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		PreferenceConverter.setDefault(store, Array1DPrefHelper.SPECTRUM_GRADIENT_START_COLOR, new RGB(0, 0, 255));
		PreferenceConverter.setDefault(store, Array1DPrefHelper.SPECTRUM_GRADIENT_END_COLOR, new RGB(0, 0, 255));
		store.setDefault(Array1DPrefHelper.SPECTRUM_COLOR_MODE, Array1DPrefHelper.MODE_GRADIENT);
		store.setDefault(Array1DPrefHelper.SPECTRUM_COLOR_PALETTE, "Tab10"); //$NON-NLS-1$
	}
}
