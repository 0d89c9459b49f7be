/*
 * Collects the string keys and fixed values shared by the lock parameter code: the file name and
 * suffix that join into "LockParam.xml", the "lock" and "shim" parameter set names, and the names
 * of individual lock parameters that LockParamManager and LockParamUtil look up in the "lock" set.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.param;

/**
 * 锁场参数常量类
 */
public class LockParamConst {
    /**
     * 参数文件XML格式读取目录
     */
    public static final String PARAM_FILE_XML_READ_DIR = "/resources/params";

    /**
     * 锁场参数文件名
     */
    public static final String PARAM_FILE_NAME = "LockParam";

    /**
     * 参数文件XML格式后缀名
     */
    public static final String PARAM_FILE_FORMAT_XML = ".xml";

    /**
     * 参数集名称
     */
    public static final String PARAMSET_NAME = "lock";

    /**
     * 参数集名称
     */
    public static final String PARAMSET_NAME_SHIM = "shim";

    /**
     * 参数名称
     */
    public static final String PARAM_NAME_LOCKFRQ = "lockfrq";

    /**
     * 参数名称
     */
    public static final String PARAM_NAME_LOCKPOWER = "lockpower";

    /**
     * 参数名称
     */
    public static final String PARAM_NAME_LOCKGAIN = "lockgain";

    /**
     * 参数名称
     */
    public static final String PARAM_NAME_LOCKPHASE = "lockphase";

    /**
     * 参数名称
     */
    public static final String PARAM_NAME_LOCKPOINT = "lockpoint";

    /**
     * 参数名称
     */
    public static final String PARAM_NAME_LOCKRATEMODE = "lockratemode";

    /**
     * 参数名称
     */
    public static final String PARAM_NAME_LOCKON = "lockon";

    /**
     * 参数名称
     */
    public static final String PARAM_NAME_DFREQ = "lockfrqb";

    /**
     * Looked up in the "shim" set (PARAMSET_NAME_SHIM), not the "lock" set; getZ0Value reads it
     * and falls back to "0" when it is absent.
     */
    public static final String PARAM_NAME_SHIM_Z0 = "z0";

    /**
     * 参数值-默认的xpoint值
     */
    public static final int VALUE_XPOINT = 30;
}
