package com.solrotra.nmr.rftest.constant;

/**
 * RF test constant class
 *
 */
public interface RFTestConst {

    //data file
    public static final String NMR_FILE = "rftest.nmr";
    public static final String RESOURCES_DATA_PATH = "/resources/data";
    public static final String RESOURCES_DATA_ICONS = "/resources/icons";
    
    //Power and gain ranges for the Q2 console
    public static final float MIN_POWER_Q2 = -32.0f;
    /**
     * Power may go below zero while gain starts at zero. Both share the same upper bound.
     */
    public static final float MAX_POWER_Q2 = 94.5f;
    public static final float MIN_GAIN_Q2 = 0.0f;
    public static final float MAX_GAIN_Q2 = 94.5f;
}
