/*
 * Integer codes and string labels used by the tuning module: actuator reset codes, filter step
 * sizes, VNA calibration actions, calibration types, tune points and version labels. Several
 * groups reuse the values 0 to 4, so a bare int means something only together with the call that
 * takes it.
 */
package com.solrotra.nmr.instrument.stm.exp;

public class STMConstants {

	
    public static final int RESETBBACTUATORS  = 9;
    public static final int RESETHBACTUATORS  = 10;
    
    public static final String DEFAULT="default";
		
    /** filter step */
    public final static int MAXSTEP = 0;
    public final static int MIDSTEP = 1;
    public final static int MINSTEP = 2;
    
    public final static int VNACALIBSTART = 0;
    public final static int VNACALIBSKIP = 1;
    public final static int VNACALIBCANCEL = 2;

    /** calibrationtype */
    public final static int CALIBRATION_OPEN = 0;
    public final static int CALIBRATION_SHORT = 1;
    public final static int CALIBRATION_LOAD = 2;
    public final static int CALIBRATION_CALPHASE = 3;
    public final static int CALIBRATION_MAGICAL = 4;
    
	/**
	 * Each calibration type has an int code and a lowercase string, and the codes match the
	 * CALIBRATION_ constants above, so change both forms together.
	 */
	public final static int CAL_TYPE_OPEN_INT = 0;
	public final static String  CAL_TYPE_OPEN_STRING = "open";
	public final static int CAL_TYPE_SHORT_INT = 1;
	public final static String CAL_TYPE_SHORT_STRING = "short";
	public final static int CAL_TYPE_LOAD_INT = 2;
	public final static String CAL_TYPE_LOAD_STRING =  "load";
	public final static int CAL_TYPE_CALPHASE_INT = 3;
	public final static String CAL_TYPE_CALPHASE_STRING =  "calphase";

	/**
	 * The string forms spell the same numbers as the int forms, so text and numeric paths agree
	 * only while both are updated together.
	 */
	public final static int TUNE_POINT_RFAMPV1_INT = 2048;
	public final static String TUNE_POINT_RFAMPV1_STRING = "2048";
	public final static int TUNE_POINT_RFAMPV2_INT = 10384;
	public final static String TUNE_POINT_RFAMPV2_STRING = "10384";
	
	public static final String STM_VERSION_V1 = "V1(Tuning by console with PLC)";
	public static final String STM_VERSION_V2 = "V2(Tuning by VNA with PLC)";
	public static final String STM_VERSION_V3 = "V3(Tuning by console without PLC)";
	
}
