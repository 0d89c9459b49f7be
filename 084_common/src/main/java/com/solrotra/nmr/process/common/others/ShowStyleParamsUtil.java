/*
 * Makes sure an active processing parameter set has a "specstyle" entry, creating a read-only
 * string parameter that defaults to "phased" when none exists.
 */
package com.solrotra.nmr.process.common.others;

import com.solrotra.nmr.core.datacenter.parameter.ParaAttributes;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;

import java.util.LinkedHashMap;

/**
 * 谱图显示样式。
 * 
 */
public class ShowStyleParamsUtil {

    /**
     * Style names that are public and not final, so any code can reassign them; PHASED is read
     * when the default parameter is built.
     */
    public static String PHASED = "phased"; //$NON-NLS-1$
    public static String ABSOLUTE = "absolute"; //$NON-NLS-1$
    public static String POWER = "power"; //$NON-NLS-1$

    /**
     * 初始化谱图样式参数.
     * 
     * @param activeProcParams ActiveProcParams
     * @param statusProcParams StatusProcParams
     */
    public static void initSpecStyleParam(ParameterSet activeProcParams, ParameterSet statusProcParams) {
        // A parameter is created only when specstyle is absent, so an existing value is kept; a
        // null activeProcParams throws NullPointerException here.
        if (activeProcParams.getParameter("specstyle") == null) {
            LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
            attributes.put(ParaAttributes.TYPE.toString(), "string"); //$NON-NLS-1$
            attributes.put(ParaAttributes.READONLY.toString(), "true"); //$NON-NLS-1$
            ParameterString parameter = new ParameterString("specstyle", PHASED, attributes, null, null);
            ParamSetUtils.initParameter(activeProcParams, statusProcParams, parameter);
        }
    }

}
