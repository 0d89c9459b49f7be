package com.solrotra.nmr.consolecomm.interfaces;

/**
 * percent is an allowed error in percent, so stability is judged relative to targetSpin rather
 * than as a fixed rps band.
 */
public interface ISpinControl {
	
	/**
	 * 开始监听转速是否稳定
	 * */
	public void startWatchSpinStable(int times);
	
	/**
	 * 判断转速在指定误差范围内是否稳定<br>
	 * @param targetSpin 目标转速
	 * @param percent 允许误差百分比
	 * @return 转速是否稳定
	 * */
	public boolean isSpinStableAt(double targetSpin, double percent);

	/**
	 * 用户控制转速开启或设置转速
	 * @param isOn 开启或关闭
	 * @param spin 转速(rps)
	 * @return 是否发送该控制指令
	 */
	public boolean controlSpinRate(boolean isOn, short spin);
	
	/**
	 * 获取1圈平均耗时
	 * */
	public double getTimesPerSecond(int times);
}
