/*
 * Scans every trace of a 1D or 2D data set for the overall real and imaginary extremes; null
 * input, or input with no traces, throws IllegalArgumentException.
 */
package com.solrotra.nmr.process.common.editor.models.helper;

import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;

/**
 * 模型工具类
 */
public class ModelUtils {

	/**
	 * 查找 datasets中所有traces中的最大值和最小值
	 * 
	 * @param dataSets 一维或二维数据源
	 * @return
	 */
	public static float[][] getMaxAndMin(AbstractFidSpectrumData dataSets) {
		// The accumulators start at 0, so maxima are never below 0 and minima never above 0:
		// traces whose real values span 2 to 5 give max 5 and min 0.
		float[][] res = { { 0, 0 }, { 0, 0 } }; // 0行：maxReal、minReal；1行：maxImag、minImag
		if (dataSets == null || dataSets.getTraces().length == 0) {
			throw new IllegalArgumentException("Input datasets is error.");
		}
		for (Trace trace : dataSets.getTraces()) {
			if (res[0][0] < trace.getMaxReal()) {
				res[0][0] = trace.getMaxReal();
			}
			if (res[0][1] > trace.getMinReal()) {
				res[0][1] = trace.getMinReal();
			}
			if (res[1][0] < trace.getMaxImag()) {
				res[1][0] = trace.getMaxImag();
			}
			if (res[1][1] > trace.getMinImag()) {
				res[1][1] = trace.getMinImag();
			}
		}
		return res;
	}

}
