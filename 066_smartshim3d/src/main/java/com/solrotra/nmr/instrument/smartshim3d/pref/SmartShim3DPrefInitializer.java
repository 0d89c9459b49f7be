/*
 * Sets the default autoshim parameter strings in the plug-in's preference store, chooses the step
 * sizes by the current shim coil's resolution, and then registers the preference manager for
 * resolution-change events. Each default holds six space-separated groups, with underscores
 * joining the per-coil entries inside a group. The shim coil, iteration and step strings line up
 * group by group.
 */
package com.solrotra.nmr.instrument.smartshim3d.pref;

import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.instrument.smartshim3d.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class SmartShim3DPrefInitializer extends AbstractPreferenceInitializer {
	
	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setDefault(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_SHIMCOILS, "off z1 z1_x1_y1 z1_z2_z1 z1_z2_x1_y1_zx_zy_z1 z1_x1_y1_zx_zy_z1");
        store.setDefault(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_ITERATIONS, "4 4 4_4_4 4_4_4 4_4_4_4_4_4_4 4_4_4_4_4_4");
        // With no shim coil configured, the low-resolution step defaults apply.
        boolean isHighResolution = false;
	    ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
	    if(shimCoil != null) {
	    	isHighResolution = shimCoil.isHighResolution();
	    }
	    if(!isHighResolution) {
	    	store.setDefault(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_STEPS, "40 40 40_40_40 40_40_20 40_40_40_40_40_40_20 40_40_40_40_40_20");
		} else {
			// Every high-resolution step is 16 times the low-resolution one (40 becomes 640, 20
			// becomes 320), the same factor the manager applies when the resolution later changes.
			store.setDefault(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_STEPS,
					"640 640 640_640_640 640_640_320 640_640_640_640_640_640_320 640_640_640_640_640_320");
		}
        
        store.setDefault(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_SHIMCOILS, "off z1 z1_x1_y1 z1_z2_z1 z1_z2_x1_y1_zx_zy_z1 z1_x1_y1_zx_zy_z1");
        store.setDefault(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_ITERATIONS, "4 4 4_4_4 4_4_4 4_4_4_4_4_4_4 4_4_4_4_4_4");
        if(!isHighResolution) {
        	store.setDefault(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_STEPS, "40 40 40_40_40 40_40_20 40_40_40_40_40_40_20 40_40_40_40_40_20");
		} else {
			//high resolution shimcoil step relative to low resolution shimcoil step
			store.setDefault(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_STEPS,
					"640 640 640_640_640 640_640_320 640_640_640_640_640_640_320 640_640_640_640_640_320");
		}

        // Registered after the defaults exist, because a resolution change rescales both the
        // stored steps and these defaults.
        SmartShim3DPrefManage.getInstance().addListener();
        
	}

}
