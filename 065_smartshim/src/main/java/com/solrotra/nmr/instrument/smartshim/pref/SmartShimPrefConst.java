package com.solrotra.nmr.instrument.smartshim.pref;

/**
 * Smart匀场优选项常量类。
 * <P>
 * 记录着所有优选项中Key的静态变量。
 */
public class SmartShimPrefConst {

    /**
     * 匀场前——线圈
     */
    public static final String INSTRUMENT_NMRSHIM_PARAM_BEFORE_SHIMCOILS = "beforeshimcoilgroups";

    /**
     * 匀场前——Iterations
     */
    public static final String INSTRUMENT_NMRSHIM_PARAM_BEFORE_ITERATIONS =
            "beforeiterationsgroups";

    /**
     * 匀场前——步进
     */
    public static final String INSTRUMENT_NMRSHIM_PARAM_BEFORE_STEPS =
            "astepsgroups";

    /**
     * 匀场后——线圈
     */
    public static final String INSTRUMENT_NMRSHIM_PARAM_AFTER_SHIMCOILS =
            "aftershimcoilgroups";

    /**
     * 匀场后——Iterations
     */
    public static final String INSTRUMENT_NMRSHIM_PARAM_AFTER_ITERATIONS =
            "afteriterationsgroups";

    /**
     * 匀场后——步进
     */
    public static final String INSTRUMENT_NMRSHIM_PARAM_AFTER_STEPS =
            "afterstepsgroups";

}
