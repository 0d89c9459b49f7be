/*
 * Gives one shared access point to the automation preferences: integer limits parsed with
 * fallbacks, and the three space-separated after-shim strings read as current or default values
 * and written back. As a property listener it rewrites the stored step groups when the shim
 * resolution changes, once registered with addListener; removeListener detaches it again.
 */
package com.solrotra.nmr.automation.pref;

import com.solrotra.nmr.automation.Activator;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * 偏好的相关获取，设置，监听等
 */
public class AutomationPrefManager implements PropertyChangeListener {
    /**
     * Fetched once when the singleton is built, so the plugin activator must already be running at
     * the first getInstance call.
     */
    private IPreferenceStore store = Activator.getDefault().getPreferenceStore();

    private static volatile AutomationPrefManager instance = null;

    /**
     * Double-checked locking on the volatile field: the second null test under the lock keeps two
     * threads from each building an instance.
     */
    public static AutomationPrefManager getInstance() {
        if (instance == null) {
            synchronized (AutomationPrefManager.class) {
                if (instance == null) {
                    instance = new AutomationPrefManager();
                }
            }
        }
        return instance;
    }

    /**
     * 得到生成的文件记录的最大保留天数，天数
     * 
     * @return
     */
    public int getMaxDays() {
        // Falls back to 10 when the stored text is empty or not an integer; e.g. "15" gives 15,
        // while "1x" makes parseInt throw and the catch leaves 10.
        int maxDays = 10;
        try {
            String storeMaxDays = store.getString(AutomationConst.NAME_MAX_DAYS);
            if (storeMaxDays.isEmpty()) {
                return maxDays;
            }
            maxDays = Integer.parseInt(storeMaxDays);
        } catch (Exception e) {
            // 出现异常时，则默认为10天
        }
        return maxDays;
    }

    /**
     * 获取最大页面显示记录的数量
     * 
     * @return
     */
    public int getMaxShowNum() {
        // Same parsing as getMaxDays with a fallback of 300.
        int maxRecordNum = 300;
        try {
            String storeMaxRecordNum = store.getString(AutomationConst.NAME_MAX_SHOW_RECORD_NUM);
            if (storeMaxRecordNum.isEmpty()) {
                return maxRecordNum;
            }
            maxRecordNum = Integer.parseInt(storeMaxRecordNum);
        } catch (Exception e) {
            // 出现异常时，则默认为300
        }
        return maxRecordNum;
    }

    /**
     * 获取文件记录的最大大小
     * 
     * @return
     */
    public int getMaxFileSize() {
        // Same parsing as getMaxDays with a fallback of 10.
        int maxSize = 10;
        try {
            String maxSizeString = store.getString(AutomationConst.NAME_MAX_FILE_SIZE);
            if (maxSizeString.isEmpty()) {
                return maxSize;
            }
            maxSize = Integer.parseInt(maxSizeString);
        } catch (Exception e) {
            // 出现异常，则默认为10
        }
        return maxSize;
    }

    /**
     * 获取显示相关的参数
     * 
     * @return
     */
    public int getRestNum() {
        // Same parsing as getMaxDays with a fallback of 30.
        int restNum = 30;
        try {
            String storeRestNum = store.getString(AutomationConst.NAME_REST_NUM);
            if (storeRestNum.isEmpty()) {
                return restNum;
            }
            restNum = Integer.parseInt(storeRestNum);
        } catch (Exception e) {
            // 出现异常，则默认30
        }
        return restNum;
    }

    /**
     * 获取AfterShim的设置组合参数
     */
    public String getAfterShimCoils() {
        // Returns the current value, or the registered default when none was set; the getDefault
        // variants below always return the default.
        return store.getString(AutomationConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_SHIMCOILS);
    }

    /**
     * 获取AfterShim的默认组合参数
     * 
     * @return String 如z1_x1_y1_z1 z1 z1_x1_y1 ..
     */
    public String getDefaultAfterShimCoils() {
        return store.getDefaultString(AutomationConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_SHIMCOILS);
    }

    /**
     * Writes only the current value; the default set by the initializer stays, so
     * getDefaultAfterShimCoils still returns it.
     */
    public void setAfterShimCoils(String shimCoils) {
        store.setValue(AutomationConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_SHIMCOILS, shimCoils);
    }

    /**
     * 获取AfterShim的默认组合对应的iteration参数，每一组之间通过空格进行分隔
     * 
     * @return String 如4_4_4_4 4 4_4_4...
     */
    public String getDefaultAfterIterations() {
        return store.getDefaultString(AutomationConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_ITERATIONS);
    }

    /**
     * 设置AfterShim的组合对应的iteration参数，每一组之间通过空格进行分隔
     */
    public void setAfterIterations(String afterIterations) {
        store.setValue(AutomationConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_ITERATIONS, afterIterations);
    }

    /**
     * 获取AfterShim的设置组合对应的Iteration参数，每一组之间通过空格进行分隔
     * 
     * @return String 如4_4_4_4 4 4_4_4...
     */
    public String getAfterIterations() {
        return store.getString(AutomationConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_ITERATIONS);
    }

    /**
     * 获取AfterShim的默认组合对应的Steps参数，每一组之间通过空格进行分隔
     * 
     * @return String 如30_30_30_15 120 120_200_200...
     */
    public String getDefaultAfterSteps() {
        return store.getDefaultString(AutomationConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_STEPS);
    }

    /**
     * 设置AfterShim的组合对应的Steps参数，每一组之间通过空格进行分隔
     */
    public void setAfterSteps(String afterSteps) {
        store.setValue(AutomationConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_STEPS, afterSteps);
    }

    /**
     * 获取AfterShim的设置组合对应的Steps参数，每一组之间通过空格进行分隔
     * 
     * @return String 如30_30_30_15 120 120_200_200...
     */
    public String getAfterSteps() {
        return store.getString(AutomationConst.INSTRUMENT_NMRSHIM_PARAM_AFTER_STEPS);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the resolution-change event is handled; every other property name is ignored.
        if (evt.getPropertyName().equals("shimresolutionchanged")) {
            boolean isHighResolution = false;
            ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
            if (shimCoil != null) {
                isHighResolution = shimCoil.isHighResolution();
            }
            boolean isMult = false;
            if (isHighResolution) {
                isMult = true;
            }
            String steps = getAfterSteps();
            // Each space-separated group is converted on its own and the results are rejoined with
            // single spaces, with none after the last; e.g. "30_30_30_15 120" yields two
            // calShimStep calls whose results are joined by one space.
            String[] stepArr = steps.split(" ");
            StringBuffer buffer = new StringBuffer("");
            for (int i = 0; i < stepArr.length; i++) {
                if (i != stepArr.length - 1) {
                    buffer.append(AutomationUtil.calShimStep(stepArr[i], isMult) + " ");
                } else {
                    buffer.append(AutomationUtil.calShimStep(stepArr[i], isMult));
                }
            }
            // Replaces the stored current steps with the converted groups; the defaults are left
            // unchanged.
            setAfterSteps(buffer.toString());
        }
    }

    /**
     * Registers under id 30; removeListener passes the same id so the registration it removes
     * matches this one.
     */
    public void addListener() {
        NmrListeners.getInstance().addPropertyChangeListener(30, this);
    }

    public void removeListener() {
        NmrListeners.getInstance().removePropertyChangeListener(30, this);
    }
}
