package com.solrotra.nmr.instrument.param;

/** 
 * 实例化参数的常量类
 *
 */
public class InsParamConst {
	
	/**
	 * Resource folder inside the bundle. It is joined with "/" and PARAM_FILE_NAME to locate the
	 * default file that initParams copies.
	 */
	public static final String PARAM_FILE_XML_READ_DIR = "/resources/params";
	/** 实例化参数的文件名称 **/
	public static final String PARAM_FILE_NAME = "InsParam.xml";
	/**
	 * Group name under which the instrument parameter set is registered and looked up in
	 * SysParameters.
	 */
	public static final String PARAMSET_NAME = "instrument";
	/** 存储状态的文件 **/
	public static final String STATUS_FILE_NAME = "status.ini";
	
	/** 锁频率的参数名 **/
	public static final String PARAM_NAME_LOCKFRQ = "lockfrq";
	
	/** Gas Control By pneumatic **/
	public static final byte AUTOSAMPLE_GASCTRL_BYPNEU = 0;
	/** Gas Control By itself **/
	public static final byte AUTOSAMPLE_GASCTRL_BYSELF  = 1;
}
