/*
 * Wraps the plug-in's preference store for the before- and after-autoshim shim coil, iteration and
 * step strings, reading current values, reading defaults and writing values. It also listens for
 * shim resolution changes, and on each one it rescales all four step strings, both the stored and
 * the default values, by a factor of 16 through rescaleSteps and calShimStep. Only the shim coil
 * setters forward the new value to the registered page listener.
 */
package com.solrotra.nmr.instrument.smartshim3d.pref;

import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.instrument.smartshim3d.Activator;
import com.solrotra.nmr.instrument.smartshim3d.pref.listener.SmartShim3DPrefPageListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.preference.IPreferenceStore;

public class SmartShim3DPrefManage implements PropertyChangeListener {
	
	/**
	 * Fetched when the singleton is built, so the plug-in activator must already exist by the
	 * first getInstance call.
	 */
	private IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	
	private static SmartShim3DPrefManage instance = null;
	
	/**
	 * A single listener: setListener replaces it, and while it is null the shim coil setters only
	 * write the store.
	 */
	private SmartShim3DPrefPageListener listener = null;
	
	private SmartShim3DPrefManage() {
		
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized SmartShim3DPrefManage getInstance() {
		if(instance == null) {
			instance = new SmartShim3DPrefManage();
		}
		return instance;
	}
	
	public void setListener(SmartShim3DPrefPageListener listener) {
		this.listener = listener;
	}
	
	public String getBeforeShimCoils() {
		return this.store.getString(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_SHIMCOILS);
	
	}
	
	public String getDefaultBeforeShimCoils() {
		return this.store.getDefaultString(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_SHIMCOILS);
	
	}
	
	/**
	 * Writes the value first, then passes the same string to the page listener, if one is set.
	 */
	public void setBeforeShimCoils(String shimCoils) {
		this.store.setValue(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_SHIMCOILS, shimCoils);
		if(listener != null) {
			listener.updateBeforeShimCoils(shimCoils);
		}
	}
	
	public String getAfterShimCoils() {
		return this.store.getString(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_SHIMCOILS);
	}
	
	public String getDefaultAfterShimCoils() {
		return this.store.getDefaultString(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_SHIMCOILS);
	}
	
	public void setAfterShimCoils(String shimCoils) {
		this.store.setValue(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_SHIMCOILS, shimCoils);
		if(listener != null) {
			listener.updateAfterShimCoils(shimCoils);
		}
	}
	
	public String getDefaultBeforeIterations() {
		return this.store.getDefaultString(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_ITERATIONS);
	}
	
	public void setBeforeIterations(String beforeIterations) {
		this.store.setValue(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_ITERATIONS, beforeIterations);
	}
	
	public String getBeforeIterations() {
		return this.store.getString(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_ITERATIONS);
	}
	
	//default before 3D autoshim steps
	public String getDefaultBeforeSteps() {
		return this.store.getDefaultString(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_STEPS);
	}
	
	/**
	 * Unlike the shim coil setters, the iteration and step setters notify no listener.
	 */
	public void setBeforeSteps(String beforeSteps) {
		this.store.setValue(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_STEPS, beforeSteps);
	}
	
	public String getBeforeSteps() {
		return this.store.getString(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_STEPS);
	}
	
	//default after 3D autoshim iterations
	public String getDefaultAfterIterations() {
		return this.store.getDefaultString(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_ITERATIONS);
	}
	
	public void setAfterIterations(String afterIterations) {
		this.store.setValue(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_ITERATIONS, afterIterations);
	}
	
	public String getAfterIterations() {
		return this.store.getString(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_ITERATIONS);
	}
	
	//default after 3d autoshim steps
	public String getDefaultAfterSteps() {
		return this.store.getDefaultString(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_STEPS);
	}
	
	public void setAfterSteps(String afterSteps) {
		this.store.setValue(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_STEPS, afterSteps);
	}
	
	public String getAfterSteps() {
		return this.store.getString(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_STEPS);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		//high resolution shim coil profile changed
		if(evt.getPropertyName().equals("shimresolutionchanged")) {
			// The resolution is read after the change. If it is now high, steps are multiplied by
			// 16; if it is now low, they are divided. The defaults are rescaled as well, after the
			// stored values have been read.
			boolean isHighResolution = false;
		    ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
		    if(shimCoil != null) {
		    	isHighResolution = shimCoil.isHighResolution();
		    }
			boolean isMult = false;
			if(isHighResolution) {
				isMult = true;
			}
			// Stored values are rescaled before the defaults. When a key has no value of its own,
			// getString returns the old default, so the rescaled default is written back as an
			// explicit value.
			setAfterSteps(rescaleSteps(getAfterSteps(), isMult));
			setBeforeSteps(rescaleSteps(getBeforeSteps(), isMult));
			this.store.setDefault(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_STEPS, rescaleSteps(getDefaultAfterSteps(), isMult));
			this.store.setDefault(SmartShim3DPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_STEPS, rescaleSteps(getDefaultBeforeSteps(), isMult));
		}
	}
	
	/**
	 * Each space-separated group goes through calShimStep and the results are rejoined with single
	 * spaces, so "40 40_20" with isMult true gives "640 640_320". An empty string or a doubled
	 * space yields empty groups, and these stay empty.
	 */
	private static String rescaleSteps(String steps, boolean isMult) {
		String[] stepArr = steps.split(" ");
		StringBuffer buffer = new StringBuffer("");
		for(int i = 0; i < stepArr.length; i++) {
			if(i != stepArr.length - 1) {
				buffer.append(calShimStep(stepArr[i], isMult) + " ");
			} else {
				buffer.append(calShimStep(stepArr[i], isMult));
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Called by the preference initializer; removeListener undoes it with the same key.
	 */
	public void addListener() {
		NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.shimResolutionChanged, this);
	}
	
	public void removeListener() {
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.shimResolutionChanged, this);
	}
	
	/*
	 * Scales each "_"-separated step by 16: multiplied when isMult (low to high resolution), divided otherwise.
	 */
	public static String calShimStep(String steps, boolean isMult) {
		StringBuffer sBuffer = new StringBuffer();
		// An empty group returns empty text rather than reaching Integer.parseInt, which would
		// throw on it.
		if(steps.isEmpty()) {
			return "";
		}
		String[] stepArr = steps.split("_");
		for(int i = 0; i < stepArr.length; i++) {
			int newStep = 0;
			String step = stepArr[i];
			if(isMult) {
				// Any non-integer entry makes Integer.parseInt throw NumberFormatException, and
				// the product wraps silently for values above 134217727.
				newStep = Integer.parseInt(step) * 16;
			} else {
				// Integer division truncates toward zero, so 20 becomes 1 and 8 becomes 0;
				// multiplying back then gives 16 and 0, not the original values.
				newStep = Integer.parseInt(step) / 16;
			}
			if(i == stepArr.length - 1) {
				sBuffer.append(newStep);
			} else {
				sBuffer.append(newStep + "_");
			}
		}
		return sBuffer.toString();
	}
}
