/*
 * Holds shared constants for the gradient test history chart: time spans in milliseconds and in
 * days, a date pattern, vertical axis bounds and labels for the current and ADC series, menu and
 * chart caption strings, and integer ids that tell the two record types apart.
 */
package com.solrotra.nmr.gradtest.param;

public class StaticViewConst {
	/**
	 * The product 86,400,000 fits in int before it widens to long. Because the field is long, 30 *
	 * DAY_TIME gives 2,592,000,000 correctly, a value past the int maximum.
	 */
	public static final long DAY_TIME                   = 1000*60*60*24;
	public static final int MONTH_DAY 					= 30; 			//days in a month
	public static final int WEEK_DAY 					= 7; 	 		//days in a week
	public static final int YEAR_DAY					= 365; 			//year day 
	public static final int DAY                         = 1;            //one day
	public static final int HOURS                       = 6;            //six hours
	/**
	 * 3,600,000 ms; with HOURS this gives 21,600,000 ms for a six-hour span.
	 */
	public static final long HOUR_TIME                  = 1000*60*60;
	public static final long TIME_OF_20160101000000 = 1451577600000L;
	public static final long TIME_OF_20170101000000 = 1483200000000L;
    public static final long TIME_OF_20260101000000 = 1767196800000L;
	
	/**
	 * In Java date pattern letters, MM is month, mm is minutes and HH is a 0–23 hour.
	 */
	public static final String DATE_FORMAT              = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The axis maximum of 1.1 sits 0.1 above CHART_VERTICAL_UPPER, so the axis reaches past that
	 * upper value of 1.
	 */
	public static final double CHART_VERTICAL_MAX        = 1.1;
    public static final double CHART_VERTICAL_MIN        = 0;
    public static final double CHART_VERTICAL_UPPER = 1;
    public static final double CHART_VERTICAL_LOWER = 0;

    public static final String Y_AXIS_LABEL_CURRENT = "Current (μA)";
    public static final String Y_AXIS_LABEL_ADC = "ADC Value";

    /**
     * These bounds pair with the axis labels: current runs from -100 to 100 μA, and ADC values run
     * from 0 to 4096.
     */
    public static final double CURRENT_MIN = -100;
    public static final double CURRENT_MAX = 100;
    public static final double ADC_MIN = 0;
    public static final double ADC_MAX = 4096;
	
	//menu string id
	public static final String MENU_ITEM_DISPLAY                            = "Display";
	public static final String MENU_ITEM_DISPLAY_CURRENT_LINE               = "Display Current Line";
	public static final String MENU_ITEM_DISPLAY_ADCVALUE_LINE              = "Display AdcValue Line";
    public static final String MENU_ITEM_ADJUST_VERTICAL_RANGE            = "Reset Y-axis Range";
    public static final String MENU_ITEM_ADJUST_HORIZONTAL_RANGE            = "Reset X-axis Range";
    public static final String MENU_ITEM_SHOW                               = "Show...";
    public static final String MENU_ITEM_PAST_WEEK                          = "Records of Past Week";
	public static final String MENU_ITEM_PAST_MONTH                         = "Records of Past Month";
	public static final String MENU_ITEM_PAST_YEAR                          = "Records of Past Year";
	public static final String MENU_ITEM_PAST_DAY                           = "Records of Past Day";
	public static final String MENU_ITEM_PAST_HOURS                         = "Records of Past Hours";
	public static final String MENU_ITEM_SHOW_PARAM_VIEW                    = "Settings";
	public static final String CHART_STRING_CURRENT_RECORD                  = "Current Record";
	public static final String CHART_STRING_ADCVALUE_RECORD                 = "ADCValue Record";
	public static final String CHART_STRING_TITLE                           = "Histroy";
	
	//USE of PARAM_ID
	public static final int PARAM_CURRENT_RECORD                 = 1;
    public static final int PARAM_ADCVALUE_RECORD                = 2;
    
    public static final int CURRENT_TYPE_CURRENT = 0;
	
}
