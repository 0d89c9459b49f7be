/*
 * Declares the console contract on top of IInstCtrlInterf. It covers card discovery, writing
 * instrument and experiment parameters to EMC boards, sending pulse sequences and RAM tables, and
 * registering listeners for EMC data. It also declares many device commands: shim, tune, STM,
 * preamp, RF amplifier, mapper, lock, gradient and PSB/DDR storage. Most methods return a boolean
 * success flag, and many take an int card number that selects the target board. Only signatures
 * are given, so call order and behaviour rest with the implementing class.
 */
package com.solrotra.nmr.consolecomm.interfaces;

import com.solrotra.nmr.consolecomm.params.AutoTuneParam;
import com.solrotra.nmr.consolecomm.params.ExpParam;
import com.solrotra.nmr.consolecomm.params.InsParam;
import com.solrotra.nmr.consolecomm.params.STMParam;
import com.solrotra.nmr.consolecomm.params.TuneParam;
import com.solrotra.nmr.consolecomm.seqelements.CompositePulseTableParam;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceElem;
import com.solrotra.nmr.consolecomm.seqelements.ShapedGradientTableParam;
import com.solrotra.nmr.consolecomm.seqelements.ShapedPulseTableParam;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public interface IConsoleInterf extends IInstCtrlInterf{
	/**
	 * Card numbers come back in a Vector, while other methods here take a single card number as an
	 * int.
	 */
	public Vector<Integer> getCardNumbers();

	/**
	 * The instrument and experiment parameter writes both target all EMC boards at once and report
	 * one boolean for the whole write.
	 */
	public boolean writeInsParam2AllEMC(InsParam param);

	public boolean writeExpParam2AllEMC(ExpParam param);

	public boolean startExperiment();

	public boolean sendCompositePulseRamTable(int attribute, CompositePulseTableParam param);

	/**
	 * 该函数为发送梯度形状波RAM表
	 * 
	 * @param param
	 *            梯度形状波RAM表参数实例 参数详述请参照ShapedGradientTableParam#setXXX
	 * */
	public boolean sendShapedGradRamTable(int attribute,
			ShapedGradientTableParam param);

	/**
	 * 该函数为发送脉冲形状波RAM表
	 * 
	 * @param param
	 *            脉冲形状波RAM表参数实例 参数详述请参照ShapedPulseTableParam#setXXX
	 * */
	public boolean sendShapedPulseRamTable(int attribute,
			ShapedPulseTableParam param);

	public boolean sendPulSeq(List<InterfaceElem> interfaceSet, int scanCnt,
			short tres, long seqLen);

	public boolean sendSysStatus(int status);

	public boolean isDisconnByHand();

	/**
	 * Registration is keyed by an int attribute, but removal names only the listener and no
	 * attribute.
	 */
	public boolean addEmcDataListener(int attribute, IEmcDataListener listener);

	public boolean removeEMCDataListener(IEmcDataListener listener);

	/**
	 * 该函数为Shimming命令控制函数
	 * 
	 * @param shimVals
	 *            Shim Value
	 * @param attr
	 *            shim通道的信息（目前为空）
	 * @param from485
	 *            命令是否从485送出
	 * @param instant
	 *            命令是发送值还是读取值
	 * @param fbFlag
	 *            命令是否返回值
	 * */
	public boolean controlShim(short[] shimVals, int[] attr, boolean from485,
			boolean instant, boolean fbFlag);

	/**
	 * 该函数为频率分析命令控制函数
	 * 
	 * @param isStart
	 *            是否开始频率分析
	 * @param param
	 *            频率分析命令中需要的参数值
	 * @param attr
	 *            通道信息
	 * */
	public boolean controlTune(boolean isStart, TuneParam param, int attr);

	/**
	 * 该函数为STM命令控制函数 如果不打开STM功能，则为RF同步
	 * 
	 * @param isStart
	 *            是否打开STM功能
	 * @param param
	 *            参数详述请参照STMParam#setXXX
	 * */
	public boolean controlSTM(boolean isStart, STMParam param);

	public boolean setSTMAcqPhaseMode(boolean isReal);

	public boolean setMixerLayerAndRecv(List<Integer> layers, List<Integer> recvs);

	public boolean setPreampWorkStatus(int status, int cardNo);

	public boolean controlAutoTune(AutoTuneParam param);

	/**
	 * The byte payload is passed together with its DDR start address, length, DDR id and card
	 * number as separate ints.
	 */
	public boolean writePsb2DDR(byte[] data, int ddrStartAddr, int ddrLen, int ddrId, int card);

	@Override
	public long getFreePsbSpace(int emcId, int psbType);

	/**
	 * These PSB setters and acquireOnOff are void, so unlike most commands here they give the
	 * caller no success flag.
	 */
	public void setPsbReady(int emcId);

	public void setAvailableChannel(int emcId, int channel);

	public void setPsbConvertOver(boolean isOver);

	public void setPsbFirstWriteMap(Map<Integer, Boolean> psbId2IsFirstWriteMap);

	public boolean isAllChannelsFirstWritten();

	public void acquireOnOff(boolean isTurnon, Map<Integer, Integer> cardNo2LookBack);

	/**
	 * @param cardNo
	 *            板卡号，取值为EMC.TX_CARD_NO，EMC.RX_CARD_NO,
	 *            EMC.GRAD_CARD_NO_1_2和EMC.GRAD_CARD_NO_3_4
	 * 
	 * @param data
	 *            升级固件数据。如果大于0xffff，运放升级方式首先发start.bin，其次发送osc.bin
	 *            TX和RX升级方式同运放升级,先发送start.bin，然后发送emc.bin，最后发送dsp.bin
	 *            第三方板卡只需要发送对应的固件bin文件，注意返回的updateSpeed中不含有aix和DSP升级进度
	 **/
	public boolean upgradeHWFirmware(int cardNo, byte[] data);

	public boolean sendPreampGain(List<Integer> layers, List<Integer> gains);

	public boolean sendDrxGain(int bandwidth, int gainValue, int cardNo);

	public boolean setExpMode(int mode, int cardNoExpMode);

	public boolean sendObsPreampChannel(int channelOn);

	public boolean sendRFAmpRestart(int cardNoRfAmpRestart);

	public boolean sendRFAmpQueryVersion(int cardNoRfAmpQueryVersion);

	/**
	 * Like the other RF amplifier queries below, this returns only a boolean, so the call does not
	 * hand back the queried status itself.
	 */
	public boolean getRFAmpWorkStatus(int cardNoRfAmpWorkStatus);

	public boolean getRFAmpErrorStatus(int cardNoRfAmpErrorStatus);

	public boolean RFAmpSwitchChannel(int channel, int controlChannel, int cardNoRfAmpSwitchChannel);

	public boolean queryRFAmpSwitchChannel(int cardNoQueryRfAmpSwitchChannel);

	public boolean setRFAmpChannelFreq(int cFreq, int channel, int cardNoSetFreq);

	public boolean getRFAmpChannelFreq(int cardNoQueryRfAmpSwitchChannel);

	public boolean setRFAmpConfigParams(int param, int channel, int sequence, int cardNoSetParams);

	public boolean sendMapperRestartUpdate();

	public boolean sendMapperQueryVersion();

	public boolean sendMapperStopRun();

	public boolean sendMapperTargetCodeValue(int targetCodeValue);

	public boolean sendMapperSetAndQueryParam(int query, int value);

	public boolean sendShimSetShimIntValue(int intValue, int value);

	public boolean sendShimQueryHWVersionNo();

	public boolean sendShimRestartAX();

	public boolean sendShimRestartTX();

	public boolean setQueryChannelValueIntercal(int millisecond);

	public boolean sendQOTControlMotorPulse(int id, int channel, int period, int delay);

	public boolean sendQOTSetMotorDriverFreq(int delay1, int delay2, int delay3);

	public boolean sendQOTReadMotorDriverFreq(int delay1, int delay2);

	/**
	 * Takes a boxed Boolean, so the parameter also accepts null.
	 */
	public boolean setSendHeMonitorDataFlag(Boolean isStartToSend);

	public boolean setDDCHoldOn(int channel, boolean isHoldOn);

	public boolean setHighResolution(boolean isHighResolution);

	public boolean getShimIsHighResolution();

	public boolean setSequenceParam(int srcPoints, int subPoints, int amp, int unit, int channel, int dacChannels);

	public boolean setWaveformData(int wfId, int point, int num);

	public boolean setPointsIntervalTime(int intervalTime, int points);

	public boolean setHardPulseAmplitude(int index);

	public boolean switchPulseType(int type);

	public boolean setLockType(int type);

	public boolean getEMCLockType();

	public boolean setFeedbackDir(int feedbackdir);

	public boolean setDigitalLockParams(int lockType, int i, int dir, int card_model, int lockNcoStatus, int lockPolar,
			int lockOffsetTime);

	/**
	 * The derivative setting dk is an int, while the PID gains, the calPid value and the filter
	 * coefficient are doubles.
	 */
	public boolean setLoopFilterParams(int dk, double kp, double ki, double kd, double calPid, double filterCoeff);

	public boolean controlPlate2Slot(int slot);

	public boolean setLockOrAcquMode(int value);

	public boolean isLockMode();

	public boolean setLockOrAcquMode4Trx(int value, int cardNoToTRx);

	public boolean stopLock();

	public boolean setLockSwHz(long value);

	public boolean sendHeProbeParam2Emc(int channel, int controlChannelToEMC);

	public boolean setDrxNcoPhase(int cardNo, double ncoPhase);

	/**
	 * Unlike the boolean-returning queries, this getter returns the phase directly as a double for
	 * the given card.
	 */
	public double getDrxNcoPhase(int cardNoDrx);

	public boolean setInitDrxNcoPhaseFlag(int drxCard, boolean logDump);

	public boolean getInitDrxNcoDeltaPhaseFlag(int rxCardToGetFlag);

	public boolean getPreampAllWorkStatus();

	public boolean setPreampLayerGain(int layer, int amplitude);

	public boolean getPreampAllGain();

	/**
	 * One of the few methods returning an int value instead of a success flag.
	 */
	public int getGradCardNo(int calibration);

	public boolean setB0holdRecoverTime(long b0HoldRecoverTime);

	public int getGradBoardStatus(int cardNo);

	public boolean startGradStaticCurrent(int axis, int staticCurrent);

	/**
	 * Returns the values as an int array selected by card and key, rather than a boolean.
	 */
	public int[] getGradStaticCurrent(int cardNo, int key);

	public boolean setGradDACValue(int setDacValue, int gradCardNo, int dacValue);

	public boolean startShimStaticCurrentCal();

	/**
	 * 判定当前是否所有的DDR均有足够的存储空间进行下次存储，只有当前次存储全部成功时才会返回true；
	 * 由于这个过程涉及通信，为保障成功性，由外部进行多次重复调用。内部不做此方面处理
	 * 
	 * @return 返回所有DDR区域均有空闲空间返回true，否则返回false
	 * */
	public boolean isAllDDRFreeSpaceAvailable();

	/**
	 * Takes four separate int arrays, and the signature does not tie their lengths together.
	 */
	public boolean setShimCalCoeff(int[] coeComponent, int[] empty, int[] bExpValues, int[] frequency);

	public boolean readShimCalCoeff();

	public boolean setConsoleCardsNo();

	/**
	 * Returns the FPGA status of the given card as a double array rather than a success flag.
	 */
	public double[] readFPGAStatus(int cardNo);
}
