/*
 * Holds the property-name strings for DiagData change events: data, X and Y offsets, spectrum
 * flag, end and X unit.
 */
package com.solrotra.nmr.process.common.editor.models.helper;

/**
 * <p>
 * Title:DiagData模型属性常量
 * </p>
 */
public class DPProConstants {

	public static final String PRO_DD_DATA = "ProDdData"; // 波形数据
	public static final String PRO_DD_OFFSETY = "ProDdOffsety"; // Y方向偏移量
	public static final String PRO_DD_OFFSETX = "ProDdOffsetx"; // x方向偏移量
	public static final String PRO_DD_ISSPEC = "ProDdSpec";
	public static final String PRO_DD_END = "ProDdEnd"; // 结束
	public static final String PRO_DD_XUNIT = "ProDdxUnit";
}
