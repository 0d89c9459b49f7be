package com.solrotra.nmr.consolecomm.interfaces;

import com.solrotra.nmr.consolecomm.params.TempControlExpInfoParam;

/**
 * 控温业务接口
 * @ClassName      ITempControl 
 * @Description    
 */
public interface ITempControl {

	/**
	 * 用户控制温度开启或设置温度
	 * @param isOn 开启或关闭
	 * @param temp 温度(K)
	 * @return 是否发送该控制指令
	 */
	public boolean controlTemp(boolean isOn, double temp);
	
	/**
	 * 若需要3路发送数据到UI曲线显示，采用该方法
	 * @param iter 根据序列分发数据，0、1还是2？
	 * */
	public void sendTemp32Data(int iter);
	
	/**
	 * 获取样品温度传感器温度
	 * @return 样品温度传感器温度
	 */
	public double getCurrTemp();
	
	/**
	 * 记录样品温度传感器温度
	 * @param temp 样品温度传感器温度
	 */
	public void setCurrTemp(double temp);
	
	/**
	 * 开始监听温度是否稳定
	 * @param times 循环次数，200ms反映下位机温度该温度<br>
	 * @Title          startWatchTempStable 
	 * @return             void
	 */
	public void startWatchTempStable(int times);
	
	/**
	 * 判断温度在指定误差范围内是否稳定<br>
	 * @param targetTemp 目标温度
	 * @param percent 允许误差百分比
	 * @return      温度是否稳定
	 */
	public boolean isTempStableAt(double targetTemp, double percent);
	
	/**
	 * PLC进行温控pid计算
	 * @param channelNo 通道
	 * @param targetTemp 目标温度
	 * @return       是否成功
	 */
	public boolean pidTune(int channelNo, int targetTemp);

	/** 
	 * 保存PLC温控计算的pid
	 * @return 是否成功
	 */
	public boolean savePlcPidValue();
	
	/**
	 * 温控实验
	 * @param expInfo 控温实验参数
	 */
	public void sendTempCtrlExp(TempControlExpInfoParam expInfo);
	
	/**
	 * Converts a sample temperature into a sensor temperature. controlTemp here takes kelvin as a
	 * double, while IInstCtrlInterf.controlTemp takes a short.
	 */
	public double sampleTempTransfSensorTemp(double sampleTemp);
	
	
	/**
	 * Takes only targetTemp, with none of the percent tolerance that isTempStableAt uses.
	 */
	public boolean isStopTempStableAt(double targetTemp);
	
	/**
	 * 获取1圈平均耗时
	 * */
	public double getTimesPers(int times);
}
