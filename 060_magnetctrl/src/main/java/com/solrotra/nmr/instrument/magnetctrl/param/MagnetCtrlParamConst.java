/*
 * Gathers the string constants the magnet control module shares: the template and INI directories,
 * the INI section names for lock and shim values, parameter set and parameter names, and the
 * default lock level and file names.
 */
package com.solrotra.nmr.instrument.magnetctrl.param;

public class MagnetCtrlParamConst {

	//参数模板文件读取目录
	public static final String PARAM_FILE_XML_READ_DIR="/resources/params"; 
	
	//锁、匀场参数文件存储、读取目录
	public static final String PARAM_FILE_INI_READANDWRITE_DIR="./system"; 
	
	//锁、匀场参数ini文件sections定义
	public static final String PARAM_FILE_INI_SECTION_LOCK="LockValue";	
	/**
	 * Shim values have a general section and separate low- and high-resolution sections.
	 */
	public static final String PARAM_FILE_INI_SECTION_SHIM="ShimValue";	
	public static final String PARAM_FILE_INI_SECTION_SHIM_LOWRES="ShimValue_lowres";  //低分辨匀场参数section
	public static final String PARAM_FILE_INI_SECTION_SHIM_HIGHRES="ShimValue_highres";  //高分辨匀场参数section
	
	//参数集名称
	public static final String PARAMSET_NAME_NONGLOBAL="nonglobal";
	/**
	 * Shim value and lock parameter set names come in numbered pairs.
	 */
	public static final String PARAMSET_NAME_SHIMVALUE1="shimValue1"; 
	public static final String PARAMSET_NAME_SHIMVALUE2="shimValue2";
	public static final String PARAMSET_NAME_LOCKPARAMS1="lockparams1"; 
	public static final String PARAMSET_NAME_LOCKPARAMS2="lockparams2"; 
	
	//参数对象名称
	public static final String PARAMSET_NAME_SHIM="shim";	
	/**
	 * "shim" is the same name MagnetCtrlCommand passes literally to SysParameters.getGroup.
	 */
	public static final String PARAMSET_NAME_LOCK="lock";
	
	
	//锁参数：locklevel、loop filter
	public static final String PARAM_NAME_LOCKLEVEL="locklevel";	  
	/**
	 * The default lock level is kept as a string.
	 */
	public static final String PARAM_VALUE_LOCKLEVEL="0";
	public static final String PARAM_LOCK_CALIBRATEFILENAME="callockphase.nmr";
	public static final String PARAM_LOOPFILTER_SOLVENT="Solvent";	
	
	
}
