package com.solrotra.nmr.consolecomm.interfaces;

import com.solrotra.nmr.consolecomm.exception.SearchShimException;
import com.solrotra.nmr.consolecomm.params.SearchShimParam;

/**
 * Both searches throw SearchShimException. A false from doTuning is not an exception. It means the
 * search stalled, or it ended below the minimum match quality.
 */
public interface ISearchShimInterface {

	/**
	*开始匹配
	*@exception SearchShimException
	**/
	public Number[] doSimplex(IEvaluateFucInterface simplexInterface,Number[] start,Number[] step,Number[] best,int iteration) throws SearchShimException;
	
	/**
	 * 对物理马达进行匹配调谐
	 * @param fuc 评估函数
	 * @param channelNo 通道号
	 * @param param 评估实验参数
	 * @param dutyRatio 每次匹配间隔
	 * @return 马达匹配成功则返回true；返回false有两种情况：1、无法继续往下搜索；2、搜索结束但匹配质量无法满足最低要求
	 * */
	public boolean doTuning(IEvaluateFucInterface fuc, int channelNo, double[] param, int dutyRatio, int startPower) throws SearchShimException;
	
	/**
	 * 提交SearchShim实验
	 * **/
	public boolean submitSearchShim(String method,String id,String name,SearchShimParam param,int acquNo);

}
