package com.solrotra.nmr.consolecomm.interfaces;

import com.solrotra.nmr.consolecomm.params.HeParam;
import com.solrotra.nmr.consolecomm.params.LockParam;
import com.solrotra.nmr.consolecomm.params.N2Param;

/**
 * Commands to the EMC boards, the probe and the gas, temperature and spin hardware. Most methods
 * return only a boolean. getFreePsbSpace and queryVersionNo4Q2 return a long instead. Several int
 * and byte parameters are codes, and the only meanings known for them are those in the method
 * docs. psbNo is 10 or 0. getFreePsbSpace channelNo is 0 for fast or 2 for slow. slaveNo is 0 for
 * Tx or 1 for AX. The actuator channelNo is 0 or 1. vt is 0 for speed or 1 for position. gasParam
 * is 0, 1 or 3. Other values have no documented meaning. setXNuclearActuators reads six ints in a
 * fixed order: time, current 1 and current 2 for actuator 1, then the same three for actuator 2.
 * Reordering them sends values to the wrong field. controlTemp and controlSpinRate take a short,
 * so no target above 32767 can be passed. ITempControl.controlTemp and
 * ISpinControl.controlSpinRate are separate methods with their own types.
 */
public interface IInstCtrlInterf {

	/**
	 * 启动Socket服务端
	 * */
	public boolean startSocketServer();
	/**
	 * 停止Socket服务端
	 * */
	public boolean stopSocketServer();
	/**
	 * 同步EMC端及ENC端的IP地址到UI
	 * */
	public boolean syncIpAddr();
	/**
	 * 重新设定指定EMC参数
	 * */
	public boolean resetOneEMC(int emcNo);
	/**
	 * 重新设定所有EMC参数
	 * */
	public boolean resetAllEMC();
	/**
	 * 锁场控制
	 * */
	public boolean controlLock(boolean enable, LockParam param);
	/**
	 * 更换样品控制
	 * */
	public boolean controlSample(int sampleNo);
	/**
	 * 温度控制
	 * */
	public boolean controlTemp(boolean open, short param);
	/**
	 * 冷却管道冷却气体控制
	 * */
	public boolean controlCoolerPWM(int value);
	/**
	 * 转速控制
	 * */
	public boolean controlSpinRate(boolean open, short param);
	/**
	 * 样品冲洗气体控制
	 * */
	public boolean controlFlushCoolingGas(int state);
	/**
	 * 样品气体流控
	 * */
	public boolean controlSampleGasFlow(int state);
	/**
	 * 推样空气控制
	 * */
	public boolean controlInjectGas(int state);
	/**
	 * 回样空气控制
	 * */
	public boolean controlEjectGas(int state);
	/**
	 * 悬浮气体控制
	 * */
	public boolean controlsuspendedGas(int state);
	/**
	 * 请求样机架到位信号
	 * */
	public boolean askSamplePosition();
	/**
	 * 读取所有EMC状态及系统状态信息
	 * */
	public boolean readAllEMCStatus();
	/**
	 * 读取指定EMC状态及系统状态信息
	 * */
	public boolean readEMCStatus(int emcNo);
	/**
	 * 取消实验
	 * */
	public boolean cancelExperiment();
	/**
	 * 重启所有EMC
	 * */
	public boolean restartAllEMC();
	/**
	 * 关闭所有EMC
	 * */
	public boolean shutdownAllEMC();
	/**
	 * 重启指定EMC
	 * */
	public boolean restartOneEMC(int emcNo);
	/**
	 * 手动断开连接
	 * */
	public boolean disconnByHand();
	/**
	 * 氮气/N2和低压气流出吹扫气体控制
	 * */
	public boolean controlN2(N2Param param);
	/**
	 * He或高压N2气流出吹扫气体控制
	 * */
	public boolean controlHe(HeParam param);
	/**
	 * 允许/禁止自动标定或调谐
	 * */
	public boolean controlAutoSample(int stmSampleNo, int lockSampleNo, int fShimSampleNo, int fTuneSampleNo, String shimMags);
	/**
	 * 磁体超导模式预防
	 * */
	public boolean setMagnetSuspendOnOff(boolean supFlag);
	/**
	 * 开始时查询内存容量信息
	 * @param psbNo AVMG13启动为10，AVQO启动为0
	 * @param channelNo 0:快速通道 2:慢速通道
	 * */
	public long getFreePsbSpace(int psbNo, int channelNo);
	/**
	 * 以行程或电流为单位控制N1，N2等执行机构位置
	 * @param slaveNo 0: Tx 1: AX
	 * @param channelNo 0: 执行机构1 1: 执行机构2
	 * */
	public boolean controlActuatorPosition(byte slaveNo, byte isSoft, byte channelNo, short target, byte flag);
	/**
	 * 设置执行机构驱动器电流位置值
	 * @param slaveNo 0: Tx 1: AX
	 * @param channelNo 0: 执行机构1 1: 执行机构2
	 * */
	public boolean resetActuatorsPosition(byte slaveNo, byte channelNo);
	/**
	 * 设置控制软件功能模块
	 * */
	public boolean setProbeModule(short module);
	/**
	 * 查询探头控制软件版本号\功能模块\运行状态
	 * */
	public boolean askProbeVersionAndModule();
	/**
	 * 停止所有马达转动
	 * */
	public boolean stopAllProbeMotors();
	/**
	 * 设置马达模式和目标值
	 * @param vt 0=速度控制， 1=位置控制
	 * @param sBitAptPu 单位转速或角度(10*度)
	 * */
	public boolean setProbeMotorPosition(byte motorNo, byte vt, byte sBitAptPu);
	/**
	 * 设置H通道执行机构驱动电流和驱动时间
	 * @param time 执行机构驱动时间参数
	 * @param current0 上电初始执行机构1驱动电流参数，单位（uA）
	 * */
	public boolean setHNuclearActuators(int time, int current0);
	/**
	 * 设置X通道所有执行机构驱动电流和驱动时间
	 * @param channelNo 通道号
	 * @param xNuclear X通道执行机构驱动数据包内容<br>
	 * 执行机构1驱动时间参数<br>
	 * 执行机构1通道1驱动电流<br>
	 * 执行机构1通道2驱动电流<br>
	 * 执行机构2驱动时间参数<br>
	 * 执行机构2通道1驱动电流<br>
	 * 执行机构2通道2驱动电流<br>
	 * */
	public boolean setXNuclearActuators(int channelNo, int[] xNuclear);
	/**
	 * Q2固件升级
	 * @param version 新版本号
	 * */
	public boolean upgradeHWFirmware4Q2(int hwNo, int version, int aVer, byte[] bVer);
	
	/**
	 * 查询上下位机固件版本号
	 * */
	public boolean queryVersionNo(int flag);
	/**
	 * Q2查询上下位版本号
	 * @param stype 查询板卡类型
	 * @param pos 查询板卡编号
	 * @param subPos 查询板卡子编号
	 * @return 上下位机版本号码
	 * */
	public long queryVersionNo4Q2(int stype, int pos, int subPos);
	
	/**
	 * 控制推气最大湿度值参数设置
	 * */
	public boolean controlExtGasMaxHumidity(int gasMaxHumidity);

	/**
	 * 控制推气最小压力值参数设置
	 * */
	public boolean controlExtGasMinPressure(int gasMinPressure);

	/**
	 * 控制气体冲洗速率
	 * */
	public boolean controlInjectSpeed(int gasState, int injectSpeed);
	
	/**
	 * 设置ASC控制气体
	 * @param gasParam 0: 推气换样 1: 回样 3: 吹扫
	 * @return
	 */
	public boolean setASCControlGas(byte gasParam);
	/**
	 * 询问自动进样器当前状态
	 * @return
	 */
	public boolean askAutoSamplerStatus();
	
	/**
	 * 读取EMC系统时间<br>
	 * @return
	 */
	public boolean readEMCSystemTime();
	/**
	 * 设置EMC系统时间
	 * @return
	 */
	public boolean settingEMCSystemTime(long curTime);
	
	/**
	 * 询问温控初始配置参数
	 * @return
	 */
	public boolean askTempConfigParams();
	/**
	 * 询问气压控制初始配置参数
	 * @return
	 */
	public boolean askPneumaticConfigParams();
	/**
	 * 获取当前温度系统的异常警告信息<br>
	 * @return
	 */
	public boolean askTempWarningInformation();
	/**
	 * 获取当前气压控制系统的异常警告信息<br>
	 * @return
	 */
	public boolean askPneumaticWarningInfomation();
	
	/**
	 * 设置转速比例控制参数
	 * 
	 * @param perParam		参数
	 * @return
	 */
	public boolean setSpinRatioCtrl(int perParam);
	
	/**
	 * 电机调谐PID
	 * @Title          setAdjust3508PID 
	 * @return          控制结果
	 */
	public boolean setAdjust3508PID();
	
	/**
	 * 查询PID是否调整完成
	 * @Title          set3508Status 
	 * @return          控制结果
	 */
	public boolean set3508Status(int status);
	
	/**
	 * 查询PID数据
	 * @Title          get3508PID 
	 * @param boardId 0 
	 * @return          控制结果
	 */
	public boolean get3508PID(int boardId);
	
	/**
	 * 设置PID数据
	 * @Title          set3508PID 
	 * @param boardId 
	 * @param kp
	 * @param kd
	 * @param ki
	 * @return          控制结果
	 */
	public boolean set3508PID(int boardId, int kp, int kd, int ki);
	
	
}
