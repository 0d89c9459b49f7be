/*
 * Registers default auto-shim values in the plugin preference store, using the same keys as the
 * constants class; these defaults are returned wherever no value has been set.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.pref;

import com.solrotra.nmr.instrument.magnetctrl.autoshim.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * 自动匀场参数初始化类
 *
 *
 */
public class AutoShimPrefInitializer extends AbstractPreferenceInitializer {

	/**
	 * Constructor
	 */
	public AutoShimPrefInitializer() {
		super();
	}

	/**
	 * 初始化参数默认值
	 */
	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setDefault("evaluate", "FIDArea LockLevel");
		store.setDefault("tuningshimcoilgroups", "z1 z1_x1_y1 z1_z2_z1 z1_z2_x1_y1_zx_zy_z1");
		// Each space-separated token lines up by position with a coil group and holds one count
		// per coil, so z1_x1_y1 pairs with 4_4_4 here and with 120_200_200 in the steps.
		store.setDefault("tuningiterationsgroups", "4 4_4_4 4_4_4 4_4_4_4_4_4_4");
		store.setDefault("tuningstepsgroups", "120 120_200_200 120_300_60 120_300_200_200_300_300_60");

		store.setDefault("simplexshimcoilgroups", "z1_z2_z3_z4_z5 z1_z2_c3_s3 z1_z2_x1_y1_zx_zy "
				+ "z1_z2_x1_y1_zx_zy_c2_s2 x1_y1_zx_zy_z2x_z2y_z3x_z3y z1_z2_c2_s2_zc2_zs2");
		// Six counts, one for each of the six simplex coil groups, in the same order.
		store.setDefault("simplexiterationsgroups", "15 15 15 15 15 15");

	}

}
