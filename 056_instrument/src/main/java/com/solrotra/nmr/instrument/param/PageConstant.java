/*
 * Collects shared string keys and default choice lists for the instrument settings pages: page
 * identifiers, hardware parameter names looked up in the instrument parameter set, and one key for
 * console HTTP information.
 */
package com.solrotra.nmr.instrument.param;

/**
 * 页面控制常量
 */
public interface PageConstant {
	
	/**
	 * Interface fields are implicitly public static final, but the array contents can still be
	 * changed by any caller.
	 */
	String[] MAGENET_TYPES = new String[]{"AS400","AS600"};
	String[] CONSOLE_VERSIONS = new String[]{"Quntum-I", "Quntum-I-Plus", "Quntum-II"};

	
	/** 探头型号缺省值 **/
	 String[] PROBE_MODEL = new String[]{"X,F_H,F-400-05-z", "STM X,F_H,F-400-05-z", "STM X_H,F-500-05-z"};
	 
	 
	 /**
	  * Page identifiers used to tell the settings pages apart.
	  */
	 String PAGENAME_PRESELECT = "preselect";
	 String PAGENAME_HARDWARE = "hardware";
	 String PAGENAME_AUTOMETHOD = "automethod";
	 String PAGENAME_CALIBRATION = "calibration";
	 String PAGENAME_USERROLE = "userrole";
	 String PAGENAME_DATASERVICE = "dataservice";
	 String PAGENAME_OTHERS = "others";
	 /* 硬件参数设置*/
	/*液N2气报警值 ml/min*/
	String HARDWARE_N2ALARMVALUE = "n2alarmvalue";
	/*液He气报警值 ml/min  */
	String HARDWARE_HEALARMVALUE ="healarmvalue";
	/*液N2气数据统计间隔  分钟*/
	String HARDWARE_N2DATAINTERVAL = "n2datainterval";
	/*液 He气数据统计间隔  分钟 */
	String HARDWARE_HEDATAINTERVAL = "hedatainterval";
	/*探头型号 */
	String HARDWARE_PROBEINFO = "probeinfo";
	/*锁定核种  */
	String HARDWARE_LOCKNUCLEUS = "locknucleus";
	/*锁定频率 */
	String HARDWARE_LOCKFREQ = "lockfreq";
	/*19F通道 */
	String HARDWARE_F19CHANNEL ="f19channel";
	/*温度误差 ℃ */
	String HARDWARE_TEMPERROR = "temperror";
	/*温度 稳定时间 s */
	String HARDWARE_TEMPSTABLETIME = "tempstabletime";
	/*温度 激活温度 */
	String HARDWARE_TEMPACTIVATION = "tempactivation";
	/**
	 * Read by InsParamManager.initParams, where 0 keeps the normal spectrum direction and any
	 * other integer reverses it.
	 */
	String HARDWARE_SPECREVERSE = "specreverse";
	String HARDWARE_MAGNET = "magnet";
	String HARDWARE_CARDNO = "cardNo";
	
	/*HTTP信息*/
	String CONSOLE_IP = "httpinfor";
	
}
