package com.solrotra.nmr.instrument.temperature.view;

/**
 * 温控器设定界面显示常量
 *
 */
public class TempViewConst {
	/**温控器温度查看页面目标温度折线ID*/
	public static final int TARGET_TEMPERTURE = 1;
	/**温控器温度查看页面样品温度折线ID*/
	public static final int SAMPLE_TEMPERTURE = 2;
	/**温控器温度查看页面探头温度折线ID*/
	public static final int SENSOR_TEMPERTURE = 3;
	/**温度曲线纵坐标上轴默认最大值*/
	public static final double CHART_VERTICAL_MAX = 150.0;
	/**温度曲线纵坐标下轴默认最小值*/
	public static final double CHART_VERTICAL_MIN = -100.0;
	/**查看菜单中菜单名Display*/
	public static final String MENU_ITEM_DISPLAY = "Display";
	/**查看菜单中菜单名Display VTTemp*/
	public static final String MENU_ITEM_DISPLAY_VTTEMP = "Display VTTemp";
	/**查看菜单中菜单名Display ActuatorTemp*/
	public static final String MENU_ITEM_DISPLAY_ATTEMP = "Display ActuatorTemp";
	/**调整菜单中菜单名Reset Temprature Range*/
	public static final String MENU_ITEM_ADJUST_VERTICAL_RANGE = "Reset Temprature Range";
	/**调整菜单中菜单名Reset Date Range*/
	public static final String MENU_ITEM_ADJUST_HORIZONTAL_RANGE = "Reset Date Range";
	/**显示菜单中菜单名Show...*/
	public static final String MENU_ITEM_SHOW = "Show...";
	/**显示菜单中菜单名Records of Past 3 Minutes*/
	public static final String MENU_ITEM_PAST_3MINUTES = "Records of Past 3 Minutes";
	/**显示菜单中菜单名Records of 3 Hours*/
	public static final String MENU_ITEM_PAST_3HOURS = "Records of 3 Hours";
	/**显示菜单中菜单名Records of Past 3 Days*/
	public static final String MENU_ITEM_PAST_3DAYS = "Records of Past 3 Days";
}
