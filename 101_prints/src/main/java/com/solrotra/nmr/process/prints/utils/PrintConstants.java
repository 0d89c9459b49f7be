package com.solrotra.nmr.process.prints.utils;

/**
 * <p>
 * 打印常量定义
 * 
 */
public class PrintConstants {
	
	//样式模板参数定义
	//实验名字
	public final static String PARA_EXPNAME = "exp name";
	//用户名称
	public final static String PARA_PRINTUSER = "print user";
	//打印日期
	public final static String PARA_PRINTTIME = "print time";
	

	//等高线显示相关的单位
	public final static String UNIT_PERCENT = "%";//百分率
	/**
	 * Same millimetre unit as the predefined sizes in Paper.
	 */
	public final static String UNIT_MM = "mm";//长度
}
