/*
 * Registers default values for the six smart-shim preference keys, covering before and after
 * shimming, then subscribes SmartShimPrefManage to shim-resolution change events. Each default is
 * a space-separated list of groups whose positions line up across the keys: the third group, for
 * example, is coils z1_x1_y1, iterations 4_4_4 and steps 40_40_40, each with three
 * underscore-separated entries.
 */
package com.solrotra.nmr.instrument.smartshim.pref;

import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.instrument.smartshim.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Smart匀场默认优选项初始化。
 * <P>
 * 所有优选项的默认值都在该类表现。
 */

public class SmartShimPrefInitializer extends AbstractPreferenceInitializer {

    public SmartShimPrefInitializer() {
    }

    @Override
    public void initializeDefaultPreferences() {

        // setDefault only registers defaults, so values the user has already stored are kept and
        // still take precedence when read.
        IPreferenceStore store =
                Activator.getDefault().getPreferenceStore();

        /*
         * Before
         */
        // ShimCoils
        store.setDefault(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_SHIMCOILS,
                "off z1 z1_x1_y1 z1_z2_z1 z1_z2_x1_y1_zx_zy_z1 "
                        + "z1_x1_y1_zx_zy_z1");

        // Iterations
        store.setDefault(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_ITERATIONS,
                "4 4 4_4_4 4_4_4 4_4_4_4_4_4_4 4_4_4_4_4_4");

        // Steps
        boolean isHighResolution = false;
        // Without a configured shim coil, the low-resolution step defaults are used.
        ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
        if (shimCoil != null) {
            isHighResolution = shimCoil.isHighResolution();
        }
        // The high-resolution defaults are the low-resolution ones multiplied by 16, so 40 becomes
        // 640 and 20 becomes 320, the same factor calShimStep applies when the resolution changes.
        if (!isHighResolution) {
            store.setDefault(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_STEPS,
                    "40 40 40_40_40 40_40_20 40_40_40_40_40_40_20 40_40_40_40_40_20");
        } else {
            store.setDefault(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_STEPS,
                    "640 640 640_640_640 640_640_320 640_640_640_640_640_640_320 640_640_640_640_640_320");
        }

        /*
         * After
         */
        // ShimCoils
        store.setDefault(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_SHIMCOILS,
                "off z1 z1_x1_y1 z1_z2_z1 z1_z2_x1_y1_zx_zy_z1 "
                        + "z1_x1_y1_zx_zy_z1");

        // Iterations
        store.setDefault(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_ITERATIONS,
                "4 4 4_4_4 4_4_4 4_4_4_4_4_4_4 4_4_4_4_4_4");

        // Steps
        if (!isHighResolution) {
            store.setDefault(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_STEPS,
                    "40 40 40_40_40 40_40_20 40_40_40_40_40_40_20 40_40_40_40_40_20");
        } else {
            store.setDefault(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_STEPS,
                    "640 640 640_640_640 640_640_320 640_640_640_640_640_640_320 640_640_640_640_640_320");
        }

        /*
         * Listener
         */
        SmartShimPrefManage.getInstance().addListener();
    }
}
