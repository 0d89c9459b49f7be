package com.solrotra.nmr.consolecomm.interfaces;

/**
 * Query and getFreq methods return only whether the request was sent, so the reply has to arrive
 * by another path. setFreq takes the frequency in Hz as a double.
 */
public interface IRFAmpControl {

	/**
	 * 查询功放工作状态
	 * @param ampNo 功放序号
	 * @return 是否发送成功
	 */
	public boolean queryWorkStatus(int ampNo);
	
	/**
	 * 查询功放错误状态
	 * @param ampNo 功放序号
	 * @return 是否发送成功
	 */
	public boolean queryErrorStatus(int ampNo);
	
	/**
	 * 切换功放通道
	 * @param ampNo 功放序号
	 * @param channelNo 通道号
	 * @param userNo 接收通道号
	 * @param enable 是否启用
	 * @return 是否设置成功
	 */
	public boolean switchChannelNo(int ampNo, int channelNo, int userNo, boolean enable);
	
	/**
	 * 设置功放频率
	 * @param ampNo 功放序号
	 * @param channelNo 通道号
	 * @param freqHz 频率(Hz)
	 * @param isHiPower 是否高功率
	 * @return 是否设置成功
	 */
	public boolean setFreq(int ampNo, int channelNo, double freqHz, boolean isHiPower);
	
	/**
	 * 设置功放配置参数
	 * @param ampNo 功放序号
	 * @param type 参数类型
	 * @return 是否设置成功
	 */
	public boolean setConfigParam(int ampNo, int type, int param1, int param2);
	
	/**
	 * 查询功放频率值
	 * @param ampNo 功放序号
	 * @return 是否发送成功
	 */
	public boolean getFreq(int ampNo);
}
