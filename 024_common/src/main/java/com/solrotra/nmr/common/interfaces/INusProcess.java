package com.solrotra.nmr.common.interfaces;

import java.util.ArrayList;

/**
 * Only the longer overload takes a seed and a direction; both return their result as a String.
 */
public interface INusProcess {

	/**
	 * 打开nus设置对话框
	 */
	ArrayList<String> openNusSettingDialog();
	
	/** 
	 * 重生成采样点
	 * @param nusDensity 采样密度
	 * @param nusSamplePoints 采样点数
	 * @param datapath 数据路径
	 */
	String regenerateSamplingPoints(double nusDensity, int nusSamplePoints, String datapath);
	
	/** 
	 * 重生成采样点
	 * @param nusDensity 采样密度
	 * @param nusSamplePoints 采样点数
	 * @param seedNumber 乱数种子
	 * @param datapath 数据路径
	 * @param direcion 方向 F1或者F2
	 */
	String regenerateSamplingPoints(double nusDensity, int nusSamplePoints, int seedNumber, String datapath, String direcion);
}
