/*
 * Gives static access to the tune nuclear preference. It reads the current or default stored
 * string, and writes a new one while pushing the resulting nucleus names into the open tune view.
 * All methods share one store, which is fetched when the class loads.
 */
package com.solrotra.nmr.instrument.tune.pref;

import com.solrotra.nmr.instrument.tune.Activator;
import com.solrotra.nmr.instrument.tune.param.TuneParamUtil;
import com.solrotra.nmr.instrument.tune.view.TuneView;
import com.solrotra.nmr.instrument.tune.view.ViewsUtil;

import org.eclipse.jface.preference.IPreferenceStore;

public class TunePrefUtil {
	/**
	 * preference store
	 */
	private static IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	/**
	 * get nuc
	 * 
	 * @return
	 */
	public static String getNuc() {
		// Returns the user's stored value, or the default registered by TunePrefInitializer when
		// none is set.
		return store.getString(TunePrefConst.INSTRUMENT_TUNE_PARAM_TUNENUC);
	}

	/**
	 * get default nuc
	 * 
	 * @return
	 */
	public static String getDefaultNuc() {
		return store.getDefaultString(TunePrefConst.INSTRUMENT_TUNE_PARAM_TUNENUC);
	}

	/**
	 * set nuc
	 * 
	 * @param nuclear
	 */
	public static void setNuc(String nuclear) {
		store.setValue(TunePrefConst.INSTRUMENT_TUNE_PARAM_TUNENUC, nuclear);
		// refresh tune nuclear
		TuneView view = ViewsUtil.getTuneView();
		// The tune view may not be open; in that case only the store changes.
		if (view != null) {
			// The stored string is parsed back into model objects to get the names, so the view
			// shows exactly what was just saved.
			view.setNuclear(TuneParamUtil.getNuclearNames(TuneParamUtil.persist2ModelNuclear(nuclear)));
		}
	}
}
