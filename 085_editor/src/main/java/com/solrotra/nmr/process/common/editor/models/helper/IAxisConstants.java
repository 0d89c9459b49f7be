package com.solrotra.nmr.process.common.editor.models.helper;

/**
 * 坐标轴属性
 */
public class IAxisConstants {

	/**
	 * 坐标最小值，即坐标的下边或左下方坐标；此属性与MINPOSITION一般为轴的左下或下方坐标
	 */
	public static final String MIN = "min";
	
	/**
	 * 坐标最小值坐标，即坐标的下边或左下方布局坐标；此属性与MIN一般为轴的左下或下方坐标
	 */
	public static final String MINPOSITION = "minPosition";
	
	/**
	 * 刻度因子
	 */
	public static final String FACTOR = "factor";
	
	/**
	 * 大刻度的间隔
	 */
	public static final String GAP = "gap";
	
	/**
	 * 大刻度数目（一般不包括两端的边点）
	 */
	public static final String COUNT = "count";
	
	/**
	 * 小刻度数目
	 */
	public static final String COUNT_LITTLE = "count_little";
	
	/**
	 * 轴上像素点范围
	 */
	public static final String SPAN = "span";
	
	/**
	 * 轴布局缩放比例
	 */
	public static final String SCALE = "scale";
}
