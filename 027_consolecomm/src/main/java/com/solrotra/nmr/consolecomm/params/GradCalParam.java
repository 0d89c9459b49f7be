/*
 * Gradient calibration settings passed to the console as an experiment parameter. The constructor
 * runs the base defaults, then fixes expType to 22.
 */
package com.solrotra.nmr.consolecomm.params;

/**
 * 和控制台通信用梯度校准的参数信息
 *
 */
public class GradCalParam extends ExpInfoParam{
	public int cardNo = 0;	//0:未选中卡，1：A卡，2：B卡，3：AB卡
	
	public int mode = 0; //0:单点校梯度，1：全范围校梯度

	public boolean enableCal = false;
	
	public double thrCal = 100; //Hz
	
	public int timeout = 60; //查MSC超时时间,s
	
	/**
	 * 梯度校准参数
	 */
	public GradCalParam(){
		super();
		expType = 22;
	}
}
