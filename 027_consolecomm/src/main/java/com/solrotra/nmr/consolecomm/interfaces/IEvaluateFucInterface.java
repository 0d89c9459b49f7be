package com.solrotra.nmr.consolecomm.interfaces;

import com.solrotra.nmr.consolecomm.exception.SearchShimException;

/**
 * Either method may throw SearchShimException, for example with CANCEL_EXPERIMENT, to stop the
 * search.
 */
public interface IEvaluateFucInterface {
	/**
	 * 计算Simplex算法实现Shim
	 * 
	 * @param fres
	 *            多次实验的结果
	 * @return Number 对本次实验结果的评价
	 * */
	Number evaluteSimplexShim(Number[] fres) throws SearchShimException; // 处理Simplex算法得到的结果

	/**
	 * 计算Tuning算法所求峰值
	 * 
	 * @param duringTime
	 *            时间参数
	 * @return double 对本次实验结果的评价
	 * */
	double evaluteTuningShim(double duringTime) throws SearchShimException; // 处理Tuning算法得到的结果

}
