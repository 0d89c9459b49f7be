/*
 * Reads and writes the smart-shim preference values by key in the bundle's preference store, and
 * rescales the stored step values when the shim resolution changes. Getters return the stored
 * value, falling back to the defaults registered by SmartShimPrefInitializer, while the getDefault
 * methods return the defaults alone. Only the two coil setters also forward the new value to the
 * page listener. propertyChange runs only while the instance is registered through addListener,
 * which SmartShimPrefInitializer calls when it initialises the defaults.
 */
package com.solrotra.nmr.instrument.smartshim.pref;

import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.instrument.smartshim.Activator;
import com.solrotra.nmr.instrument.smartshim.pref.listener.SmartShimPrefPageListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Smart匀场优选项管理类。
 * <P>
 * 主要是提供了优选项参数获取和设置的接口。
 */
public class SmartShimPrefManage implements PropertyChangeListener {

    /**
     * Resolved when the singleton is first built, so the bundle activator must already exist at
     * the first getInstance call.
     */
    private IPreferenceStore store =
            Activator.getDefault().getPreferenceStore();

    private static SmartShimPrefManage instance = null;

    /**
     * Holds at most one page listener: setListener replaces it, and null turns notification off.
     */
    private SmartShimPrefPageListener listener = null;

    private SmartShimPrefManage() {
    }

    public static synchronized SmartShimPrefManage getInstance() {
        if (instance == null) {
            instance = new SmartShimPrefManage();
        }
        return instance;
    }

    public void setListener(SmartShimPrefPageListener listener) {
        this.listener = listener;
    }

    /**
     * 获取匀场前Coilgroups
     * 
     * @return
     */
    public String getBeforeShimCoils() {

        return store.getString(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_SHIMCOILS);
    }

    /**
     * 获取匀场前Coilgroups默认值
     * 
     * @return
     */
    public String getDefaultBeforeShimCoils() {
        return store.getDefaultString(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_SHIMCOILS);
    }

    /**
     * 设置匀场前Coilgroups
     * 
     * @param shimCoils
     */
    public void setBeforeShimCoils(String shimCoils) {

        // The store is written before the listener is told, so a listener that reads the store
        // sees the new value.
        store.setValue(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_SHIMCOILS,
                shimCoils);

        if (listener != null) {
            listener.updateBeforeShimCoils(shimCoils);
        }
    }

    /**
     * 获取匀场后Coilgroups
     * 
     * @return
     */
    public String getAfterShimCoils() {

        return store.getString(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_SHIMCOILS);
    }

    /**
     * 获取匀场后Coilgroups默认值
     * 
     * @return
     */
    public String getDefaultAfterShimCoils() {
        return store.getDefaultString(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_SHIMCOILS);
    }

    /**
     * 设置匀场后Coilgroups
     * 
     * @param shimCoils
     */
    public void setAfterShimCoils(String shimCoils) {

        store.setValue(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_SHIMCOILS,
                shimCoils);

        if (listener != null) {
            listener.updateAfterShimCoils(shimCoils);
        }
    }

    // ************************Before******************************

    /**
     * 获取匀场前Iterations默认值
     * 
     * @return
     */
    public String getDefaultBeforeIterations() {
        return store.getDefaultString(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_ITERATIONS);
    }

    /**
     * 设置匀场前Iterations
     * 
     * @param beforeIterations
     */
    public void setBeforeIterations(String beforeIterations) {

        store.setValue(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_ITERATIONS,
                beforeIterations);
    }

    /**
     * 获取匀场前Iterations
     * 
     * @return
     */
    public String getBeforeIterations() {
        return store.getString(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_ITERATIONS);
    }

    /**
     * 获取匀场前步进默认值
     * 
     * @return
     */
    public String getDefaultBeforeSteps() {
        return store.getDefaultString(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_STEPS);
    }

    /**
     * 设置匀场前步进
     * 
     * @param beforeSteps
     */
    public void setBeforeSteps(String beforeSteps) {

        // Unlike the coil setters, the step and iteration setters do not notify the page listener,
        // including when propertyChange rewrites the steps.
        store.setValue(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_STEPS,
                beforeSteps);
    }

    /**
     * 获取匀场前步进
     * 
     * @return
     */
    public String getBeforeSteps() {
        return store.getString(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_BEFORE_STEPS);
    }

    // ************************After*******************************

    /**
     * 获取匀场后Iterations默认值
     * 
     * @return
     */
    public String getDefaultAfterIterations() {
        return store.getDefaultString(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_ITERATIONS);
    }

    /**
     * 设置匀场后Iterations
     * 
     * @param afterIterations
     */
    public void setAfterIterations(String afterIterations) {

        store.setValue(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_ITERATIONS,
                afterIterations);
    }

    /**
     * 获取匀场后Iterations
     * 
     * @return
     */
    public String getAfterIterations() {
        return store.getString(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_ITERATIONS);
    }

    /**
     * 获取匀场后步进默认值
     * 
     * @return
     */
    public String getDefaultAfterSteps() {
        return store.getDefaultString(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_STEPS);
    }

    /**
     * 设置匀场后步进
     * 
     * @param afterSteps
     */
    public void setAfterSteps(String afterSteps) {

        store.setValue(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_STEPS,
                afterSteps);
    }

    /**
     * 获取匀场后步进
     * 
     * @return
     */
    public String getAfterSteps() {
        return store.getString(SmartShimPrefConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_STEPS);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("shimresolutionchanged")) {
            boolean isHighResolution = false;
            // The resolution is read from the current shim coil, not from the event; a missing
            // coil counts as low resolution, so the steps are divided by 16.
            ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
            if (shimCoil != null) {
                isHighResolution = shimCoil.isHighResolution();
            }
            boolean isMult = false;
            if (isHighResolution) {
                isMult = true;
            }
            // Each space-separated group is rescaled on its own and the spaces are put back, e.g.
            // '40 40_40_20' becomes '640 640_640_320' at high resolution. An empty stored string
            // splits into one empty token and stays empty.
            String stepsAffer = getAfterSteps();
            String[] stepAfterArr = stepsAffer.split(" ");
            StringBuffer bufferAfter = new StringBuffer("");
            for (int i = 0; i < stepAfterArr.length; i++) {
                if (i != stepAfterArr.length - 1) {
                    bufferAfter.append(calShimStep(stepAfterArr[i], isMult) + " ");
                } else {
                    bufferAfter.append(calShimStep(stepAfterArr[i], isMult));
                }
            }
            // The after steps are written before the before steps are computed, so a non-numeric
            // token in the before string throws after the after steps have already changed.
            setAfterSteps(bufferAfter.toString());

            String stepsBefore = getBeforeSteps();
            String[] stepBeforeArr = stepsBefore.split(" ");
            StringBuffer bufferBefore = new StringBuffer("");
            for (int i = 0; i < stepBeforeArr.length; i++) {
                if (i != stepBeforeArr.length - 1) {
                    bufferBefore.append(calShimStep(stepBeforeArr[i], isMult) + " ");
                } else {
                    bufferBefore.append(calShimStep(stepBeforeArr[i], isMult));
                }
            }
            setBeforeSteps(bufferBefore.toString());
        }
    }

    /**
     * Called from SmartShimPrefInitializer.initializeDefaultPreferences.
     */
    public void addListener() {
        // Removal must use the same id to unregister this object.
        NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.shimResolutionChanged, this);
    }

    public void removeListener() {
        NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.shimResolutionChanged, this);
    }

    /**
     * 计算步进
     * 
     * @param steps
     * @param isMult
     *            是否乘16
     * @return 新步进
     */
    public static String calShimStep(String steps, boolean isMult) {
        // Each underscore-separated integer is multiplied or divided by 16, and the results are
        // joined with underscores again. '40_40_20' gives '640_640_320' with isMult and '2_2_1'
        // without it, since integer division truncates. An empty string returns empty; null
        // throws, a non-integer token throws NumberFormatException, and products beyond the int
        // range wrap.
        StringBuffer sBuffer = new StringBuffer();
        if (steps.isEmpty()) {
            return "";
        }
        String[] stepArr = steps.split("_");
        for (int i = 0; i < stepArr.length; i++) {
            int newStep = 0;
            String step = stepArr[i];
            if (isMult) {
                newStep = Integer.parseInt(step) * 16;
            } else {
                newStep = Integer.parseInt(step) / 16;
            }
            if (i == stepArr.length - 1) {
                sBuffer.append(newStep);
            } else {
                sBuffer.append(newStep + "_");
            }
        }

        return sBuffer.toString();
    }
}
