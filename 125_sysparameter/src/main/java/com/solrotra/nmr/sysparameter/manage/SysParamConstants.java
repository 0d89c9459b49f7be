/*
 * Holds the fixed strings the parameter code shares: the XML element and attribute names used by
 * SysParamXMLIO, the bundled directory and file name of the global configuration, the global group
 * name and a few known parameter names.
 */
package com.solrotra.nmr.sysparameter.manage;

/**
 * 
 * 系统配置参数常量定义类
 * 
 */
public class SysParamConstants
{
	//配置文件相关标签与属性
	public static final String PARAM_TAG_ROOT = "parameters"; // 根元素
	public static final String PARAM_TAG_ITEM = "param"; // 配置项元素
	public static final String PARAM_TAG_RULE = "rule"; // 规则元素
	public static final String PARAM_TAG_TRIGGER = "trig"; // 触发器元素

	public static final String PARAM_TAG_ATTRIBUTE_NAME = "name"; // 配置名称
	public static final String PARAM_TAG_ATTRIBUTE_TYPE = "type"; // 配置类型
	public static final String PARAM_TAG_ATTRIBUTE_DIGITS = "digits"; // 浮点数配置精度属性
	public static final String PARAM_TAG_ATTRIBUTE_VALUE = "value"; // 配置值
	public static final String PARAM_TAG_ATTRIBUTE_MAX = "max"; // 最大值约束
	public static final String PARAM_TAG_ATTRIBUTE_MIN = "min"; // 最小值约束
	public static final String PARAM_TAG_ATTRIBUTE_ALLOWARRAY = "allowarray"; // 配置值多值属性
	public static final String PARAM_TAG_ATTRIBUTE_GROUP = "group"; // 参数组属性
	
	// 配置文件相关路径
	public static final String PARAM_FILE_XML_READ_DIR = "/resource/config"; // 配置文件读取目录
	/**
	 * initCfgFile joins directory and file name with a slash, so these two give the bundled source
	 * path "/resource/config/global.xml".
	 */
	public static final String PARAM_GLOBAL_FILE = "global.xml"; // 全局配置文件名
	
	// 组定义
	public static final String PARAM_GLOBAL_GROUPNAME = "global"; // 全局参数组名
	
	// 参数名称
	public static final String PARAM_NAME_LOCKFRQ = "lockfrqb"; // 锁定频率参数名
	public static final String PARAM_NAME_SOLVENT = "solvent"; // solvent参数名
	public static final String PARAM_NAME_SAMPLE = "sample";//sample

}
