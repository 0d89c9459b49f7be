/*
 * Holds the time, range and label constants shared by the level meter view and chart.
 */
package com.solrotra.nmr.instrument.hen2meter.view;

/**
 * HeN2MeterViewConst
 *
 * @Description All constants for HeN2 view
 */

public class HeN2MeterViewConst {
    // Constants of chart
    public static final long DAY_TIME = 24 * 60 * 60 * 1000L;
    /**
     * Day counts for the week, month and year windows; setXRange multiplies them by DAY_TIME
     * (86400000 ms per day).
     */
    public static final int MONTH_DAY = 30;
    public static final int WEEK_DAY = 7;
    public static final int YEAR_DAY = 365;
    /**
     * Epoch-millisecond values: the first two are the chart's starting x bounds, replaced in init,
     * and the last two limit the x range in wheel zoom.
     */
    public static final long TIME_OF_20160101000000 = 1451577600000L;
    public static final long TIME_OF_20170101000000 = 1483200000000L;
    public static final long TIME_OF_20260101000000 = 1767196800000L;
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Level axis values are fractions of full level: MAX and MIN bound zoom and pan, while UPPER
     * and LOWER are the default and reset range.
     */
    public static final double CHART_VERTICAL_MAX = 1.1;
    public static final double CHART_VERTICAL_MIN = 0;
    public static final double CHART_VERTICAL_UPPER = 1.0;
    public static final double CHART_VERTICAL_LOWER = 0.0;

    // menuitem string
    public static final String MENU_ITEM_DISPLAY = "Display";
    /**
     * Menu labels double as identifiers: handleSelectionEvent matches clicked items by this text,
     * so changing or duplicating a label changes behaviour.
     */
    public static final String MENU_ITEM_DISPLAY_HE_LINE =
            "Display He Line";
    public static final String MENU_ITEM_DISPLAY_N2_LINE =
            "Display N2 Line";
    public static final String MENU_ITEM_DISPLAY_WARNING_LINE =
            "Display Warning Line";
    public static final String MENU_ITEM_ADJUST_VERTICAL_RANGE =
            "Reset Level Range";
    public static final String MENU_ITEM_ADJUST_HORIZONTAL_RANGE =
            "Reset Date Range";
    public static final String MENU_ITEM_SHOW = "Show...";
    public static final String MENU_ITEM_PAST_WEEK =
            "Records of Past Week";
    public static final String MENU_ITEM_PAST_MONTH =
            "Records of Past Month";
    public static final String MENU_ITEM_PAST_YEAR =
            "Records of Past Year";
    public static final String MENU_ITEM_SHOW_PARAM_VIEW = "Settings";

    /**
     * Series names, shown in the chart legend.
     */
    public static final String CHART_STRING_HE_RECORD = "He Record";
    public static final String CHART_STRING_HE_ALERT_LEVEL =
            "He Alert Level";
    public static final String CHART_STRING_N2_RECORD = "N2 Record";
    public static final String CHART_STRING_N2_ALERT_LEVEL =
            "N2 Alert Level";

    public static final String CHART_STRING_TITLE = "Level Meter";

}
