/*
 * Path pieces, file name parts, and XML node and parameter names for shim configuration files. The
 * parameter names are grouped by the node they belong to: parameters and boards, board, and param.
 */
package com.solrotra.nmr.consolecomm.constants;

public class IShimConstants {
	// 配置文件路径
	public final static String PATH_SRCCONFIG = "/resources/config/";
	// 配置文件目录
	public final static String PATH_SHIMVALUE = "shimValue";
	/**
	 * PATH_SRCCONFIG starts and ends with a slash, while these directory names carry none.
	 */
	public final static String PATH_SHIMPARAMS = "shimparams";
	public final static String PATH_HIGHRES = "high_res";
	public final static String PATH_LOWRES = "low_res";
	
	// 配置文件名
	public final static String PATH_NAME_NORMAL = "ShimNoraml_";
	/**
	 * Both prefixes end in an underscore and hold no extension, which is kept apart in
	 * PATH_NAME_XML.
	 */
	public final static String PATH_NAME_MATRIX = "ShimMatrix_";
	public final static String PATH_NAME_XML = ".xml";
	public final static String PATH_NAME_COFFICEIENT = "Coefficient";
	
	//node名
	public final static String NODE_PARAMETERS = "parameters";
	public final static String NODE_BOARDS = "boards";
	//param名
	public final static String PARAM_MAXTOTALCURRENT = "maxtotalcurrent";
	/**
	 * Total-current limits come both as a max and min pair and as separate positive and negative
	 * totals.
	 */
	public final static String PARAM_MINTOTALCURRENT  = "mintotalcurrent";
	public final static String PARAM_TOTALPOSITIVECURRENT = "totalpositivecurrent";
	public final static String PARAM_TOTALNEGATIVECURRENT = "totalnegativecurrent";
	
	//node名
	public final static String NODE_BOARD = "board";
	//param名
	public final static String PARAM_CHANNELS = "channels";
	public final static String PARAM_DESCRIPTION = "description";
	public final static String PARAM_HARDCHANNEL = "hardchannel";
	public final static String PARAM_OFFSET = "offset";
	public final static String PARAM_MAXCURRENT = "maxcurrent";
	public final static String PARAM_MAX = "max";
	public final static String PARAM_MIN = "min";
	
	//node名
	public final static String NODE_PARAM = "param";
	//param名
	public final static String PARAM_NAME = "name";
	public final static String PARAM_VALUE = "value";
	public final static String PARAM_ALLOWARRAY = "allowarray";
	public final static String PARAM_GROUP = "group";
	public final static String PARAM_COEFFICIENT = "coefficient";
	
}
