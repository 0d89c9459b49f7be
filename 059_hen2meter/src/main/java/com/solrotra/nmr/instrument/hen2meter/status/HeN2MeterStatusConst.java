package com.solrotra.nmr.instrument.hen2meter.status;

/**
 * He/N2状态栏相关常量类
 */
public class HeN2MeterStatusConst {
    /**
     * 状态栏图标所在的目录
     */
    public static final String STATUS_ICON_DIR = "resources/icons/icons_16";
    /**
     * He/N2状态栏图标存储文件名称
     */
    public static final String STATUS_ICON_HEN2METER = "hen2.png";
    /**
     * "显示参数"菜单项名称
     */
    public static final String MENU_DISPLAY_PARAM_VIEW = "Display Parameters";
    /**
     * "显示液位历史"菜单项名称
     */
    public static final String MENU_DISPLAY_CHART_VIEW = "Display Level History";
}
