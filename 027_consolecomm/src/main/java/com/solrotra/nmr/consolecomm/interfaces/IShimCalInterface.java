package com.solrotra.nmr.consolecomm.interfaces;

/**
 * 静态匀场电流校准业务接口
 * */
public interface IShimCalInterface {

	/**
	 * 更新相位差和 荧光幅度值
	 * */
	public boolean updateShimCalParam(String calRst);
	
	/**
	 * 发送具体静匀矫正序号、幅值、相位差值到socket服务端口；<br>
	 * 发送匀场曲线x和y坐标，双轴坐标（幅值y1和相位差y2）
	 * */
	public boolean sendShimStaticCurrentCalParams2UI();
	
	/**
	 * 获取校准是否结束标志
	 * */
	public boolean isCalOver();
	
	/**
	 * 发送结束校准指令，结束轮训<br>
	 * stopTimer 结束定时器;<br>
	 * isCalComp   控制板是否具有校准动能;<br>
	 * isCalibOvered 确保最后一次校准是否拿到数据，否则发送许久，将学习该次校准；<br>
	 * isCalibStarted 若未收到被监听来的数据，不需要等待UI下发结束信号，直接关闭；
	 * */
	public boolean stopCal();
	
	/**
	 * 获取匀场轮询间隔topic；用于财略模式显示
	 * */
	public int getMonitorInterval();
	
	/**
	 * 设定 1.25mm探头荧光读取是否完成标志位；
	 * true - 数据未完成，并停止
	 * false- 数据接受完成
	 * */
	public boolean setCalOverFlag(boolean endFlag);
}
