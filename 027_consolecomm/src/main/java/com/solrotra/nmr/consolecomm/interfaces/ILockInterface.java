package com.solrotra.nmr.consolecomm.interfaces;

import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.params.DigitalParam;
import com.solrotra.nmr.consolecomm.params.LockParam;

import java.util.Map;

/**
 * Field-lock control. The mode flags use different encodings. setLockOrAcquMode takes an int: 0
 * locks and 1 acquires. switch2LockMode takes a boolean, where true means lock. lockOnOff and
 * showOrHideLock document 0 and 1 but take a boolean. switchPulseType takes 0 for soft, 1 for hard
 * and 2 for select. isLockMode reports lock mode when the ADC acquisition centre frequency equals
 * the lock centre frequency. getAvgAbsLockData and getAvgLockPhase declare Exception, so callers
 * must catch it or pass it on. isLockDequeueFull and clearLockAbsAndPhase act on the queue those
 * averages read.
 */
public interface ILockInterface {

	/**
	 * Sends a whole LockParam in one call, unlike lockOnOff. getLockParam and
	 * getDefaultLockParams4Solvent both return a LockParam.
	 */
	public boolean sendLockCommand(boolean needFilter, LockParam lockParam);

	/** 
	 * 开关锁
	 * @param flag 0:关闭 1:开启
	 * @return
	 */
	public boolean lockOnOff(boolean flag);
	
	/**
	 * 显示\隐藏锁定时域图
	 * @param flag 0:隐藏 1:显示
	 * @return
	 */
	public boolean showOrHideLock(boolean flag);
	
	/**
	 * 停止锁场业务
	 * @return
	 */
	public boolean stopLock();
	
	/**
	 * 设置锁场SW
	 * @param freq
	 * @return
	 */
	public boolean setLockSwHz(long freq);
	
	/**
	 * 根据参数表获取锁场参数
	 * @param params
	 */
	public LockParam getLockParam(Map<String, Parameter> params);
	
	/**
	 * 发送锁场业务参数到UI
	 * @return 是否发送成功
	 */
	public boolean sendLockParams2UI();
	
	/**
	 * 获取最新的一次锁场实部数据
	 * @return
	 */
	public double getCurrLockReal();

	/**
	 * 获取最新的一次锁场虚部数据
	 * @return
	 */
	public double getCurrLockImag();
	
	/**
	 * 确认是否已经分裂
	 * @return 是否已经分裂
	 */
	public boolean isLockLineSplitted();
	
	/**
	 * 获取最新的一次锁定相位
	 * @param lockReal,lockImag 锁场实部和虚部
	 * @return
	 */
	public double getPhaseOfLockData(double lockReal,double lockImag);
	
	/**
	 * 清空锁定绝对值和相位数据队列
	 * */
	public void clearLockAbsAndPhase();
	
	/**
	 * 判断锁场数据队列是否已经存满
	 * @return
	 */
	public boolean isLockDequeueFull();
	
	/**
	 * 判断锁场数据曲线是否已经稳定
	 * @param lockStdDev
	 * @return
	 */
	public boolean isLockStable(double lockStdDev);
	
	/**
	 * 计算锁场队列的绝对值平均值
	 * @return
	 * @throws Exception
	 */
	public double getAvgAbsLockData() throws Exception;
	
	/**
	 * 计算锁场队列的相位平均值
	 * @return
	 * @throws Exception
	 */
	public double getAvgLockPhase() throws Exception;
	
	/**
	 * 获取锁场数据原始信号
	 * @return
	 */
	public short[] getOriginLockData();
	
	/**
	 * 自动调整Z0实验
	 * @param solvent only one;
	 * @param channelNo
	 * @return
	 */
	public boolean autoZ0(String solvent,int channelNo);
	
	/**
	 * 自动锁场实验
	 * @param solvent
	 * @param sampleClass
	 * @param sampleName
	 * @param channelNo
	 * @param askUI 是否询问UI
	 * @return
	 */
	public boolean autoLock(String solvent,String sampleClass,String sampleName,int channelNo,boolean askUI);

	/**
	 * 自动锁相
	 * @param solvent
	 * @param sampleClass
	 * @param sampleName
	 * @param expArray
	 * @return
	 */
	public boolean autoLockPhase(String solvent,String sampleClass,String sampleName,String expArray);
	
	
	/**
	 * 获取谱仪指定通道默认锁定参数
	 * @param solvent
	 */
	public LockParam getDefaultLockParams4Solvent(String solvent);
	
	/**
	 * 输出默认锁场参数
	 * @param enableGrd
	 * @param lockParam
	 * @return
	 */
	public boolean saveLockParam(boolean enableGrd,LockParam lockParam);
	
	/**
	 * 设置时序参数
	 * @return
	 */
	public boolean setSequenceParam(int pointNum,int sampleRate,int decimate,int gain1,int gain2,int activeRcv);
	
	/**
	 * 配置波形数据
	 * @param isUpdate
	 * @param type
	 * @param size
	 * @return
	 */
	public boolean setWaveformData(int isUpdate,int type,int size);
	
	/**
	 * 配置锁场定时器时钟
	 * @param loop
	 * @param clock
	 * @return
	 */
	public boolean setPointsIntervalTime(int loop,int clock);
	
	/**
	 * 设置硬脉冲幅值
	 * @param amplitude
	 * @return
	 */
	public boolean setHardPulseAmplitude(int amplitude);
	
	/**
	 * 设置脉冲序列
	 * @param openFlag 0:软脉冲 1：硬脉冲 2：选择
	 * @return
	 */
	public boolean switchPulseType(int openFlag);
	
	/**
	 * 设置锁场类型
	 * */
	public boolean setLockType(String lockType);
	
	/**
	 * 获取控制板锁定类型
	 * @return
	 */
	public boolean getEMCLockType();
	
	/**
	 * 加载数字锁定参数
	 * @return
	 */
	public boolean getDigitalLockParam();
	
	/**
	 * 保存数字锁定参数
	 * @param solvent
	 * @return
	 */
	public boolean saveDigitalLockParam(String solvent);
	/**
	 * Plural variant of saveDigitalLockParam(String). It also takes expType, midCf and rcvBW as
	 * ints. The two names differ only by the final s, so check which one a caller binds to.
	 */
	public boolean saveDigitalLockParams(String solvent,int expType,int midCf,int rcvBW);
	
	/**
	 * 增加数字锁定溶剂
	 * @param solvent
	 * @return
	 */
	public boolean addDigitalLockSolvent(String solvent);
	
	/**
	 * 删除数字锁定溶剂
	 * @param solvent
	 * @return
	 */
	public boolean delDigitalLockSolvent(String solvent);
	
	
	/**
	 * UI上修改内部锁场中心频率\接收机带宽等参数
	 */
	public boolean setDigitalLockSolvent(String solvent);
	
	/**
	 * 控制数字锁定参数
	 * @param param
	 * @param value
	 * @return
	 */
	public boolean controlDigitalLockParam(String param,String value);
	
	/**
	 * 数字锁场与采集模式切换
	 * @param mode 锁定：0   采集：1
	 * @return
	 */
	public boolean setLockOrAcquMode(int mode);
	
	/**
	 * 切换数字锁定和采集模式：
	 * @param lockMode true:锁定，false：采集
	 * @return
	 */
	public boolean switch2LockMode(boolean lockMode);
	
	/**
	 * 判断是否为数字锁场模式<br>
	 * 判断ADC采集中心频率与当前锁定中心频率是否相同<br>
	 * @return true 表示：锁定模式<br>
	 * 		  false 表示：采集模式<br>
	 */
	public boolean isLockMode();
	
	/**
	 * 可变增益面板层控制板一些指令设置
	 * */
	public boolean setPreampLayerWorkStatus(int layerNo, int state);
	
	/**
	 * 设置内部锁场数字参数控制
	 * @param paramArr
	 * @return
	 */
	public boolean setSolventDigitalParam(String[] paramArr);
	
	/**
	 * 获取指定溶剂内部锁场参数
	 * */
	public Map<String,DigitalParam> getDigitalLockParams4Solvent(String solvent);
	
	/**
	 * 同步当前内部锁场参数和实验用溶剂参数
	 * @param solvent
	 * @return
	 */
	public boolean lockUpdateDigtialParams(String solvent);
	

	/**
	 * 一键锁场时，保存数字锁项到溶剂文件及控制板中
	 * @param solvent
	 * @return true or false
	 */
	public boolean checkAndSyncSolvent(String solvent);
	
	/**
	 * 对比当前使用的内部锁场参数，如果不一致，则下传实验用溶剂内部锁场参数
	 * @param solvent
	 * @return true or false
	 */
	public boolean checkAndSyncSolventDiff(String solvent);
	
	/**
	 * 工程模式设置内/外部锁定类型
	 */
	public boolean setLockType2UI();

}
