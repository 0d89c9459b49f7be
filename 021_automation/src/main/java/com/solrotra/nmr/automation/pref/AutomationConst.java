/*
 * Holds the preference-store keys that the defaults initializer, the preference manager and the
 * preference page's field editors share, so a key changed here moves where each of them reads and
 * writes.
 */
package com.solrotra.nmr.automation.pref;

/**
 * 该类随偏好页面走，改变时，需要更改对应的值，用户初始化时的fieldEditor对象的key值
 */
public class AutomationConst {

    public static String NAME_MAX_DAYS        = "max days";
    public static String NAME_MAX_SHOW_RECORD_NUM = "max show num";
    public static String NAME_MAX_FILE_SIZE   = "max file size";
    public static String NAME_REST_NUM        = "rest num";
    
    public static final String INSTRUMENT_NMRSHIM_PARAM_AFTER_SHIMCOILS = "aftershimcoilgroups";
    public static final String INSTRUMENT_NMRSHIM_PARAM_AFTER_ITERATIONS = "afteriterationsgroups";
    public static final String INSTRUMENT_NMRSHIM_PARAM_AFTER_STEPS = "afterstepsgroups";
}
