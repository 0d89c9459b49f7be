package com.solrotra.nmr.consolecomm.interfaces;

import com.solrotra.nmr.consolecomm.params.PLCParam;

/**
 * OPCUA通信接口
 * @ClassName      INMROpcUa 
 * @Description    
 */
public interface INMROpcUa {
	
	/**
	 * 关闭OPCUA监听以及停止OPCUA服务端(远程断开连接功能)
	 * @Title          stopOpcService 
	 * @return             void
	 */
	public void stopOpcService();
	
	/**
	 * 开始PLC转态监听服务和启动OpcUa服务端
	 * @Title          startOpcService 
	 * @return             void
	 */
	public void startOpcService();
	
	/**
	 * OPCUA连接状态判定方法（用于心跳重连)
	 * @Title          reStartOpcIfDead 
	 * @return             void
	 */
	public void reStartOpcIfDead();
	
	/**
	 * 发送STM初始化命令(校准实验)
	 * @Title          submitInitSTM 
	 * @param isMethodExp       是否实验方法
	 * @param dequeueMaxSize    数据队列长度
	 * @param powerBalanceFlag  是否要power balance
	 * @param isCaliborateExp   是否校准实验
	 * @return   发送是否成功
	 */
	public boolean submitInitSTM(boolean isMethodExp,String id,int dequeueMaxSize,double powerBalanceFlag,boolean isCaliborateExp);

	/**
	 * 发送STM初始化命令(校准实验)
	 * @Title          submitTestSTM
	 * @param isMethodExp       是否实验方法
	 * @param accPulseCnt       累计脉冲数
	 * @param isCaliborateExp   是否校准实验
	 * @return   发送是否成功
	 */
	public boolean submitTestSTM(boolean isMethodExp,String id,double accPulseCnt,boolean isCaliborateExp);

	
	/**
	 * 发送结束STM指令
	 * @Title          submitEndSTM 
	 * @return             发送是否成功
	 */
	public boolean submitEndSTM();
	
	/**
	 * 发送驱动执行机构指令
	 * @Title          submitTuneDriveMotor 
	 * @param isTune       是否调谐
	 * @param chennelNo    通道号
	 * @return             发送是否成功
	 */
	public boolean submitTuneDriveMotor(boolean isTune,int chennelNo);
	
	/**
	 * 发送驱动执行机构指令
	 * @Title          submitMatchDriveMotor 
	 * @param isMatch      是否匹配
	 * @param channelNo    通道号
	 * @return             发送是否成功
	 */
	public boolean submitMatchDriveMotor(boolean isMatch,int channelNo);
	
	/**
	 * 发送修改温控目标值信号
	 * @Title          submitSetTargetTemp 
	 * @param targetTemp   目标温值
	 * @return             发送是否成功
	 */
	public boolean submitSetTargetTemp(double targetTemp);
	
	/**
	 * 发送停止:温控
	 * @Title          submitStopTempControl 
	 * @param needStopControl  停止温控
	 * @return             发送是否成功
	 */
	public boolean submitStopTempControl(boolean needStopControl);
	
	/**
	 * 发送停止:温控 PID过程
	 * @Title          submitStopTempPidControl 
	 * @param needStopControl  温控 PID
	 * @return             发送是否成功
	 */
	public boolean submitStopTempPidControl(boolean needStopControl);
	
	/**
	 * 发送修改实数值到PLC
	 * @Title          submitSetComplexData 
	 * @return             发送是否成功
	 */
	public boolean submitSetComplexData(double real,double imag);
	
	/**
	 * 提交等待执行机构移动完毕指令
	 * @Title          submitWaitActuatorDriveOver 
	 * @return             void
	 */
	public void submitWaitActuatorDriveOver();
	
	/**
	 * Initialization流程是否完成
	 * @Title          isInitSTMOver 
	 * @return             boolean
	 */
	public boolean isInitSTMOver();
	
	/**
	 * 设置Initialization流程结束标志码
	 * @Title          setInitSTMOver 
	 * @param isOver       结束标志码枚举
	 * @return             void
	 */
	public void setInitSTMOver(boolean isOver);
	
	/**
	 * 执行机构移动是否结束
	 * @Title          isWaitDriveMotorOver 
	 * @return             boolean
	 */
	public boolean isWaitDriveMotorOver();
	
	/**
	 * 执行机构移动结束
	 * @Title          setWaitDriveMotorOver 
	 * @param isOver       结束标志码枚举
	 * @return             void
	 */
	public void setWaitDriveMotorOver(boolean isOver);
	
	/**
	 * 获取数据存储的大小
	 * @Title          getDequeueSize 
	 * @return             int
	 */
	public int getDequeueSize();

	/**
	 * 校准曲线实验过程
	 * @Title          submitCalibrationSweep 
	 * @param channelNo      通道号
	 * @param calibrationNo  校准编号
	 * @param calibrationTime 校准实验等待时间
	 * @param powerBalance 校准实验功率量化值 (CalibrationExpParam)
	 * @param points       存点数
	 * @return             发送是否成功
	 */
	public boolean submitCalibrationSweep(int channelNo,int calibrationNo,double calibrationTime,double powerBalance,int points);
	
	/**
	 * 外部调谐实验
	 * @param expType : 0(手动调谐)1（自动调谐）
	 * @param tuneId : 调谐编号
	 * @param isTune : 是否下发驱动马达信号
	 * @param isCaibSolve : 是否校准实验，强制下发
	 * @param points : 存点数
	 * @param startFreq : 开始频率
	 * @param endFreq : 结束频率
	 * @param gmRate : 磁旋比
	 * @return sendSuccess
	 */
	public boolean submitExtTuning(int expType,double tuneId,boolean isTune,boolean isCaibSolve,int points,int startFreq,double endFreq,double gmRate);
	
	/**
	 * 校准曲线实验结束标志
	 * @Title          isCalibrateSweepOver 
	 * @return             boolean
	 */
	public boolean isCalibrateSweepOver();
	/**
	 * 设置是否停止STM
	 * @Title          setIsStopStm 
	 * @param isStopStm    是否停止
	 * @return             void
	 */
	public void setIsStopStm(boolean isStopStm);

	/**
	 * 是否发生错误
	 * @Title          isOccurError 
	 * @return             boolean
	 */
	public boolean isOccurError();
	
	/**
	 * 执行实时爬坡功能
	 * @param expType
	 * @param arrayNum
	 * @param isIEMMagic
	 * @return isSendSuccess
	 */
	public boolean submitMagiCal(int expType,int arrayNum, boolean isIEMMagic);
	
	/**
	 * 读取PLC中爬坡实验是否结束
	 */
	public boolean isMagiCalOver();
	
	/**
	 * 获取继电器是否滤开
	 * @Title          isRelayTurnedOff 
	 * @return             boolean
	 */
	public boolean isRelayTurnedOff();
	
	/**
	 * 获取探头初始模式
	 * @return true or false
	 */
	public boolean submitReadProbeParams();
	
	/**
	 * 执行断继电器指令
	 * @return true or false
	 */
	public boolean submitTurnOffRelay();
	
	/**
	 * 读取新探头设备情况
	 * @return true or false
	 */
	public boolean submitReadNewProbe();
	
	/**
	 * 获取匹配参数值
	 * @param channelName
	 * @return isSendSuccess
	 */
	public boolean submitGetMagicalParamValue(String channelName);
	
	/**
	 * 执行PLC->pid调谐
	 * @param expType 		--实验类型，0-手动，1-自动
	 * @param channelNo 	--通道号
	 * @return isSendSuccess
	 */
	public boolean submitPIDTune(int expType,int channelNo);
	
	/**
	 * 是否完成pid调谐
	 * @return isPIDTuneOver
	 */
	public boolean isPIDTuneOver();
	
	/**
	 * 获取pid调谐参数，写入文件
	 * @return isSendSuccess
	 */
	public boolean submitSavePIDValue();
	

	/**
	 * 发送初始化PLC参数
	 * @param param 
	 * @return true or false
	 */
	public boolean submitSetPLCInitParam(PLCParam param);
	
	/**
	 * 发送初始化PLC参数
	 * @param 	USER_ADDR_OFFSET	地址偏移值
	 * @param 	WRIT_DATA			下发的数据
	 * @return true or false
	 */
	public boolean submitSetPLCSwitchParam(String USER_ADDR_OFFSET,String WRIT_DATA);
	
	/**
	 * 读取PLC参数
	 * @return PLC参数值
	 */
	public String readPLCInitParam(int channelNo,String moduleName,int moduleNo,int mapNo,int paramNo);
	
	/**
	 * 读取PLC开关参数
	 * @return PLC开关参数值
	 */
	public String readPLCSwitchParam();
	
	/**
	 * 执行PLC->控制档位微调
	 * @param moduleName 	--模块
	 * @param moduleNo 	    --模块号
	 * @param plusDelta 	--脉冲增量
	 * @param direction 	--方向 0,正方向  1,负方向
	 * @param busSpeed       --速度
	 * @return isSendSuccess
	 */
	public boolean submitSetPLCMotorGearStep(int moduleName,int moduleNo,int plusDelta,int direction,int busSpeed); 
	
	/**
	 * submitDriveMotorStep
	 * 不带开关继电器、滤波器、执行机构等的驱动电机
	 * @param channelNo 	--通道号
	 * @param plusDelta 	--脉冲增量
	 * @param direction 	--方向 0,正方向  1,负方向
	 * @param busSpeed       --速度
	 * @return true or false
	 */
	public boolean submitDriveMotorStep(int channelNo,int plusDelta,short busSpeed,Boolean direction);



	/**
	 * 获取OPC UA数据类，方便调用实时数据
	 * @return Float[][] 计算值数组
	 */
	public Float[][] getSTMComplexData();
	
	/**
	 * 执行机构1、2移动是否完成
	 * @return true or false
	 */
	public boolean isDriveMotorOver();
	
	/**
	 * 执行机构1、2移动完成标志设置
	 * @param isOver
	 */
	public void setDriveMotorOver(boolean isOver);
}
