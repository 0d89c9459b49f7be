package com.solrotra.nmr.process.common.utils;

import com.solrotra.nmr.common.param.WNMRParaName;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;

public class DPCommUtils {

	/**
	 * 根据Dn类型，构造fn
	 * 
	 * @param dim
	 * @param dimType
	 * @return String 返回fn的字符串
	 */
	public static String getFn(Dimension dim, DimensionType dimType) {

		// In 2D, D1 maps to "F2" and every other type maps to "F1". In 3D, D1 maps to "F3", D2 to
		// "F2" and D3 to "F1". 1D has no Fn name.
		if (dim == Dimension.DIM_1) {
			return "";
		} else if (dim == Dimension.DIM_2) {

			return dimType == DimensionType.D1 ? "F2" : "F1";

		} else if (dim == Dimension.DIM_3) {

			if (dimType == DimensionType.D1) {
				return "F3";
			} else if (dimType == DimensionType.D2) {
				return "F2";
			} else if (dimType == DimensionType.D3) {
				return "F1";
			}
		}
		return "";
	}

	/**
	 * 根据fn构造Dn类型
	 * 
	 * @param dim
	 * @param fn
	 * @return DimensionType 返回Dn类型
	 */
	public static DimensionType getDn(Dimension dim, String fn) {

		// Inverse of getFn and case-insensitive. Unrecognised names and 1D fall back to D1.
		if (dim == Dimension.DIM_1) {
			return DimensionType.D1;
		} else if (dim == Dimension.DIM_2) {

			if (fn.equalsIgnoreCase("f2")) {
				return DimensionType.D1;
			} else if (fn.equalsIgnoreCase("f1")) {
				return DimensionType.D2;
			}

		} else if (dim == Dimension.DIM_3) {

			if (fn.equalsIgnoreCase("f3")) {
				return DimensionType.D1;
			} else if (fn.equalsIgnoreCase("f2")) {
				return DimensionType.D2;
			} else if (fn.equalsIgnoreCase("f1")) {
				return DimensionType.D3;
			}
		}
		return DimensionType.D1;
	}

	/**
	 * 获取参数名中的标识，如：SW、SI
	 * <p>
	 * 参数*SW，将D1缩写为""。结果是SW，再比如SW1，D2缩写为1，结果为“SW1”。
	 * </p>
	 * 
	 * @param dimensionType
	 * @return String
	 */
	public static String getParaFlag(DimensionType dimensionType) {
		// D1 gives "", D2 gives "1", D3 gives "2". For example, SW, SW1, SW2.
		if (dimensionType == DimensionType.D1) {
			return "";
		} else if (dimensionType == DimensionType.D2) {
			return "1";
		} else if (dimensionType == DimensionType.D3) {
			return "2";
		}
		return "";
	}

	/**
	 * 根据处理平面得到平面的具体值 ，如：("F3-F2-2")中平面值就是2
	 * 
	 * @param indexInfo
	 *            当前处理平面值
	 * @return int 返回平面的具体值
	 */
	public static int getPlaneIndex(String indexInfo) {
		// Returns -1 when there is no '-' or the text after the last '-' is not an integer. For
		// example, "F2-F1" gives -1 because "F1" fails to parse.
		if (indexInfo == null || indexInfo.isEmpty()) {
			return -1;
		}

		// 定位-的索引值
		int flagIndex = indexInfo.lastIndexOf("-");
		if (flagIndex == -1) {
			return -1;
		}

		String planeIndex = indexInfo.substring(flagIndex + 1);
		int index = -1;
		try {
			index = Integer.valueOf(planeIndex);
		} catch (Exception e) {

		}
		return index;
	}

	/**
	 * 根据平面索引得到当前指定的平面 如：('F3-F2-1')中的"F3-F2"
	 * 
	 * @param indexInfo
	 *            当前处理平面值
	 */
	public static String getPlaneDim(String indexInfo) {
		if (indexInfo == null || indexInfo.isEmpty()) {
			return "";
		}

		// 定位-的索引值
		int flagIndex = indexInfo.lastIndexOf("-");
		// Keeps everything before the last '-'. For example, "F3-F2-1" gives "F3-F2". The input
		// needs at least one '-'.
		return indexInfo.substring(0, flagIndex);
	}

	/**
	 * 根据("F3-F2-1")得到第一个平面
	 * <p>
	 * 如果传入的参数依次是"F2-F1"，则传出"F2"。<br>
	 * 如果传入的参数依次是"F3-F1-1"，则传出"F3"。
	 * </p>
	 * 
	 * @param indexInfo
	 *            当前处理平面值
	 * @return String 返回第一个平面值
	 */
	public static String getPlaneDim_First(String indexInfo) {
		if (indexInfo == null || indexInfo.isEmpty()) {
			return "F2";
		}

		// Text before the first '-'. Null or empty input defaults to "F2".
		return indexInfo.substring(0, indexInfo.indexOf("-"));
	}

	/**
	 * 根据("F3-F2-1")得到第二个平面
	 * 
	 * @param indexInfo
	 *            当前处理平面值
	 * @return String 返回第二个平面值
	 */
	public static String getPlaneDim_Second(String indexInfo) {
		if (indexInfo == null || indexInfo.isEmpty()) {
			return "F1";
		}

		// Text between the first and last '-', so the input needs the plane-index suffix. For
		// example, "F3-F2-1" gives "F2".
		return indexInfo.substring(indexInfo.indexOf("-")+1, indexInfo.lastIndexOf("-"));
	}

	/**
	 *  得到第一个平面所对应的参数的标识（如*SW的SW中后的标识）
	 *  
	 * @param indexInfo
	 *            当前处理平面值
	 * @return String 参数标识
	 */
	public static String getParaFlag_First(String indexInfo) {
		// Parsed as 3D, so "F3", "F2" and "F1" map to D1, D2 and D3 before the flag lookup.
		if (indexInfo == null || indexInfo.isEmpty()) {
			return "";
		}

		// 得到第一个平面
		String dimStr = getPlaneDim_First(indexInfo);
		// 得到平面类型
		DimensionType dn = getDn(Dimension.DIM_3, dimStr);
		// 根据平面类型得到获取参数的标志
		return WNMRParaName.getParaNameFlagByDim(dn);
	}

	/**
	 *  得到第二个平面所对应的参数的标识（如*SW的SW中后的标识）
	 *  
	 * @param indexInfo
	 *            当前处理平面值
	 * @return String 参数标识
	 */
	public static String getParaFlag_Second(String indexInfo) {
		if (indexInfo == null || indexInfo.isEmpty()) {
			return "1";
		}

		// 得到第二个平面
		String dimStr = getPlaneDim_Second(indexInfo);
		// 得到平面类型
		DimensionType dn = getDn(Dimension.DIM_3, dimStr);
		// 根据平面类型得到获取参数的标志
		return WNMRParaName.getParaNameFlagByDim(dn);
	}

	/**
	 * 当前处理平面的第一个平面的维度类型
	 * <p>
	 * "F3-F2-50" -> "F3" ->D1
	 * </p>
	 * 
	 * @param indexInfo
	 * @return {@link DimensionType}
	 */
	public static DimensionType getDn_First(String indexInfo) {
		if (indexInfo == null || indexInfo.isEmpty()) {
			return DimensionType.D1;
		}
		 
		String dim_first = getPlaneDim_First(indexInfo);
		 
		return DPCommUtils.getDn(Dimension.DIM_3, dim_first);
	}
	

	/**
	 * 当前处理平面的第二个平面的维度类型
	 * <p>
	 * "F3-F2-50" - > "F2" -> D2
	 * </p>
	 * 
	 * @param indexInfo
	 * @return {@link DimensionType}
	 */
	public static DimensionType getDn_Second(String indexInfo) {
		if (indexInfo == null || indexInfo.isEmpty()) {
			return DimensionType.D2;
		}
		 
		String dim_Second = getPlaneDim_Second(indexInfo);
		 
		return DPCommUtils.getDn(Dimension.DIM_3, dim_Second);
	}

	/**
	 * 当前处理平面中不包含的维度类型
	 * <p>
	 * "F3-F2-2" -> D3 <br>
	 * "F3-F1-2" -> D2 <br>
	 * "F2-F1-2" -> D1
	 * </p>
	 * 
	 * @param indexInfo
	 * @return {@link DimensionType}
	 */
	public static DimensionType getDn_None(String indexInfo) {
		if (indexInfo == null || indexInfo.isEmpty()) {
			return null;
		}
		 
		// Checks apply in this order. The input should name exactly two of F1, F2 and F3; returns
		// null when no pair matches.
		if(indexInfo.contains("F3") && indexInfo.contains("F2")){
			return DimensionType.D3;
		}
		else if(indexInfo.contains("F3") && indexInfo.contains("F1")){
			return DimensionType.D2;
		}
		else if(indexInfo.contains("F2") && indexInfo.contains("F1")){
			return DimensionType.D1;
		}
		
		return null;
	}

	/**
	 * 得到第一维的数据点 如果传入的第一个平面为：F2，则得到 F2维的数据点
	 * 
	 * @param indexInfo
	 *            当前处理平面值
	 * @param blockNums
	 *            各维的数据点
	 * @return int 返回第一个平面所对应维的数据点
	 */
	public static int getPointNum_First(String indexInfo, int[] blockNums) {
		if (indexInfo == null || indexInfo.isEmpty()) {
			return 0;
		}
		
		// 得到第一个平面
		String dimStr = getPlaneDim_First(indexInfo);
		// 得到平面类型
		DimensionType dn = getDn(Dimension.DIM_3, dimStr);
		
		// blockNums is indexed by DimensionType ordinal minus one, so its order must follow the
		// enum's declaration order shifted by one.
		return blockNums[dn.ordinal() - 1];
		 
	}

	/**
	 * 得到第二维的数据点 如果传入的第二个平面为：F1，则得到 F1维的数据点
	 * 
	 * @param indexInfo
	 *            当前处理平面值
	 * @param blockNums
	 *            各维的数据点
	 * @return int 返回第二个平面所对应维的数据点
	 */
	public static int getPointNum_Second(String indexInfo, int[] blockNums) {
		if (indexInfo == null || indexInfo.isEmpty()) {
			return 0;
		}
		
		// 得到第二个平面
		String dimStr = getPlaneDim_Second(indexInfo);
		// 得到平面类型
		DimensionType dn = getDn(Dimension.DIM_3, dimStr);
		
		return blockNums[dn.ordinal() - 1];
		 
	}

	/**
	 * 得到第一个平面的DimensionType类型
	 * 
	 * @param dimension
	 *            维度
	 * @param showPlaneInfo
	 *            平面信息
	 * @return
	 */
	public static DimensionType getDimType_First(Dimension dimension, String showPlaneInfo) {

		// Unlike getDn_First, this uses the given dimension. For example, in 2D "F2-F1-0" gives
		// D1.
		if (showPlaneInfo == null || showPlaneInfo.isEmpty()) {
			return DimensionType.D1;
		}
		 
		String dim_first = getPlaneDim_First(showPlaneInfo);
		return DPCommUtils.getDn(dimension, dim_first);
	}

	/**
	 * 得到第二个平面的DimensionType类型
	 * 
	 * @param dimension
	 *            维度
	 * @param showPlaneInfo
	 *            平面信息
	 * @return
	 */
	public static DimensionType getDimType_Second(Dimension dimension, String showPlaneInfo) {

		if (showPlaneInfo == null || showPlaneInfo.isEmpty()) {
			return DimensionType.D2;
		}
		 
		String dim_Second = getPlaneDim_Second(showPlaneInfo);
		return DPCommUtils.getDn(dimension, dim_Second);
	}

}
