/*
 * Registers default values in the plugin's preference store: limits for record age, file size and
 * record counts, plus three space-separated after-shim strings whose n-th groups of coils,
 * iterations and steps belong together. The step defaults are picked by the resolution of the
 * configured shim coil.
 */
package com.solrotra.nmr.automation.pref;

import com.solrotra.nmr.automation.Activator;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * 设置偏好初始值 文件天数，文件最大大小，文件显示数量，偏好页面的“AfterShim”参数初始设置等
 */
public class AutomationPrefInitializer extends AbstractPreferenceInitializer {

    public AutomationPrefInitializer() {
        super();
    }

    @Override
    public void initializeDefaultPreferences() {
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        store.setDefault(AutomationConst.NAME_MAX_DAYS, 10);
        store.setDefault(AutomationConst.NAME_MAX_FILE_SIZE, 10);
        
        store.setDefault(AutomationConst.NAME_MAX_SHOW_RECORD_NUM, 300);
        store.setDefault(AutomationConst.NAME_REST_NUM, 50);
        // Each of the five default groups has as many underscore-separated entries in all three
        // strings, e.g. z1_x1_y1_z1 pairs with 4_4_4_4 and 30_30_30_15.
        store.setDefault(AutomationConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_SHIMCOILS,
                "z1_x1_y1_z1 z1 z1_x1_y1 z1_z2_z1 z1_z2_x1_y1_zx_zy_z1");
        store.setDefault(AutomationConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_ITERATIONS,
                "4_4_4_4 4 4_4_4 4_4_4 4_4_4_4_4_4_4");
        
        // Without a configured shim coil, resolution counts as normal.
        boolean isHighResolution = false;
        ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
        if (shimCoil != null) {
            isHighResolution = shimCoil.isHighResolution();
        }
        if (!isHighResolution) {
            store.setDefault(AutomationConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_STEPS,
                "30_30_30_15 120 120_200_200 120_300_60 120_300_200_200_300_300_60");
        } else {
            // Each high-resolution step is sixteen times its normal counterpart, e.g. 30 becomes
            // 480 and 15 becomes 240.
            store.setDefault(AutomationConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_STEPS,
                "480_480_480_240 1920 1920_3200_3200 1920_4800_960 1920_4800_3200_3200_4800_4800_960");
        }

    }

}
