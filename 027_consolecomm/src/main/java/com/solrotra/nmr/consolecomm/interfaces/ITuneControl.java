package com.solrotra.nmr.consolecomm.interfaces;

import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.params.STMExpCalParam;
import com.solrotra.nmr.consolecomm.params.STMExpInfoParam;
import com.solrotra.nmr.consolecomm.params.TuneParam;
import com.solrotra.nmr.consolecomm.params.WithoutPLCSTMInitParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 匹配调谐业务接口
 * @ClassName      ITuneControl 
 * @Description    
 */
public interface ITuneControl {

	/**
	 * 控制调谐主块执行机构，辅块倍频执行机构英
	 * @param isTune 是否调谐
	 * @param param 以电磁或行程方式控制调谐匹配执行机构，目前该接口未实现，参数命令执行本地绝对行程超过最终匹配参数时，可通过该接口试调其他频率
	 * @return 调谐匹配是否正常，若超出物理极限行程，则返回false；用户应该控制改变频率，或增加绝缘电阻，或进行换网络
	 */
	public boolean controlTune(boolean isTune, TuneParam param);
	
	/**
	 * HH实时临时存储校准实验信息，将该参数保存到文件之前，临时保存到协议对象中
	 * @param expParam 校准参数
	 * @param chn 存储该参数的单板上通道编号
	 */
	public boolean STMCalibrate(STMExpCalParam expParam, int chn);
	
	/**
	 * 实时爬坡业务
	 * @param expInfo 实验参数
	 */
	public boolean controlMagical(STMExpInfoParam expInfo, int chn);
	
	/**
	 * 调谐控制业务
	 * @param expInfo 实验参数
	 */
	public boolean controlAutoTune(STMExpInfoParam expInfo, int chn);
	
	/**
	 * 将调谐参数发送到UI
	 * @param tuneParam
	 * @return true 动作成功
	 * 		false 动作失败
	 */
	public boolean sendTuneParam2UI(TuneParam tuneParam);
	
	/**
	 * 驱动甜点执行机构 + 匹配执行机构
	 * @param dutyRatio 驱动步长
	 * @param isLess 是否低通
	 * */
	public boolean controlTuneDriveMotor(boolean isLess, int dutyRatio);
	
	/**
	 * 驱动甜点执行机构 + 匹配执行机构
	 * @param dutyRatio 驱动步长
	 * */
	public boolean controlMatchDriveMotor(boolean isNone, int dutyRatio);
	
	/**
	 * 保存STM校准文件到STM相应目录下
	 * @param expectPath 期望路径
	 * @return true 保存文件成功
	 * 		false保存文件失败
	 */
	public boolean saveCalibrateInfo(String shimStaticCurFile, String expectPath, String fileName, String stmParams, String freqValue);
	
	/**
	 * 发送询问STM校准文件内容
	 * @return true:发送询问成功 ；false:发送询问失败
	 */
	public boolean askSTMCalibrateContents();
	
	/**
	 * STM删除可能还存在的标定文件夹
	 * @return true:发送询问成功 ；false:发送询问失败
	 */
	public boolean deleteCalibrateDirectory(String dirPath);
	
	/**
	 * 读取探头参数
	 * @return 询问成功则返回true；否则返回false
	 */
	public boolean readProbeParams();
	
	/**
	 * 读取探头参数
	 * @return 询问成功则返回true；否则返回false
	 */
	public boolean readNewProbe();
	
	/**
	 * 复位:使甜点、倍频匹配至设定位置(初位/中位)
	 * @param initMode 初位/中位
	 * @return 控制操作是否成功
	 */
	public boolean initializingActuators(int initMode);
	
	/**
	 * 保存执行机构位置值
	 * @param npName 多核匹配名称
	 * @param soluteName 溶质名称
	 * @param channelNo 通道号
	 * @return 执行机构位置值是否保存成功
	 */
	public boolean saveActuatorPositions(String npName, String soluteName, int channelNo);
	
	/**
	 * 所有辅块执行机构下发结束<br>
	 * 更新isUseGroupCurrValue<br>
	 * 如果满足, 则调用changeInitCurrent2Tune4Cache做发送，当更新isUseGroupCurrValues都为true，则修改第二种模式电流，更改缓存<br>
	 * */
	public boolean isUpdateActuatorPosi();
	
	/**
	 * 复位时每次获取当前执行机构
	 * @param channelNo 通道号
	 * @return 执行机构位置值是否获取成功
	 */
	public boolean getCurrentActuatorsPosi(int channelNo);
	
	/** 
	 * 辅块执行机构调整到某个电流或行程位置
	 * @param actuatorNo 执行机构编号
	 * @param isSoftDac 以电流或行程为单位驱动马达
	 * @param channelNo 通道号
	 * @param targetCode 目标码值
	 * @param stepForDriver 驱动步长
	 * @return 
	 */
	public boolean controlActuatorPosition(int actuatorNo, int isSoftDac, int channelNo, int targetCode, int stepForDriver);
	
	/**
	 * 执行机构是否驱动到位
	 * @Title          isActuatorDriverOver 
	 * @return         boolean   是否驱动完成
	 */
	public boolean isActuatorDriverOver();

	/**
	 * 参数重刷时,判断是否有某些执行机构(TX/AX)需要重新修改行程或电流(偏移时,同时还需要重匹配)<br>
	 * @param solvent 溶剂
	 * @param channelNo 通道号
	 * @return 和实验参数一样维度,每次只处理两组数据
	 * */
	public boolean[] needResetActuators(String solvent, int channelNo);
	
	/**
	 * 复位:使某个通道甜点、倍频匹配至设定位置(初位/中位，对应不同码值或电流)<br>
	 * @param channelNo 控制哪个通道的电流
	 * @return 控制操作是否成功
	 * */
	public boolean resetSingleActuatorPosi(int channelNo);
	
	/**
	 * 若执行机构行程碰触限位,此时需要降低方块马达至零点位置
	 * @return
	 */
	public boolean isActuatorReachesLimit();
	
	/**
	 * 读取探头参数
	 * @param name
	 * @return 询问成功则返回true；否则返回false
	 */
	public boolean getMagicalParamValue(String name);
	
	/**
	 * 停止布鲁克所有电机转动
	 */
	public boolean stopBrukerAllActuators();
	
	/**
	 * 设置某个通道辅块值
	 * @param channelNo 控制哪个通道的电流
	 * @return 控制操作是否成功
	 */
	public boolean resetActuatorPosiByChannel(int channelNo);

	/**
	 * 获取所有执行器状况<br>
	 * */
	public boolean isActuatorResetSuccess();
	
	
	/**
	 * 某个通道下某对匹配在执行机构复位时发生电流下溢问题<br>
	 * 用于匹配调谐面板提示下溢问题,为了在UI上显示图标,需要判断flag是否为1<br>
	 * @return
	 */
	public boolean isErrorWhenResetActuatorByChannel();
	
	/**
	 * 判断当前匹值是否仍然在有效码值范围(即0~5000,对应电流从0~1.4)<br>
	 * @param channelNo 不关注通道号，此处只用于去确定不同控制板
	 * @return
	 */
	public boolean isActuatorPosiErrorOfChannel(int channelNo);
	
	/**
	 * QOT PLC参数读取和设置(正常实验)<br>
	 * 如果文件不存在,则下位机PLC属于初代产品出厂初始默认值
	 * @return PLC参数和开关参数
	 */
	public Map<String, Map<String, Parameter>> readPLCInitFile();
	/**
	 * 读取PL开关业务参数信息
	 * @return
	 */
	public Map<String, Parameter> readPLSwitchFile();
	
	/**
	 * QOT PLC参数读取和设置(正常实验)
	 * @return success or false
	 */
	public boolean readPLCInitFileInfo();
	
	/**
	 * QOT 非PLC参数读取，与readPLCInitFileInfo不同(马达驱动、扫频等) 
	 * @return success or false
	 */
	public boolean readNoPLCInitParamFileInfo();
	
	/**
	 * 保存PLC参数到文件中
	 * @param filePath
	 * @return success or false
	 */
	public boolean savePLCInfo2File(String filePath);
	
	/**
	 * 将当前参数保存非PLC参数到配置文件中<br>
	 * @param saveFilePath 保存文件路径
	 * @return success or false
	 */
	public boolean saveNoPLCInitInfo2File(String saveFilePath);
	
	/**
	 * 将文件值同步到控制板并将值保存到UI
	 * @param moduleNames 模块名称列表
	 * @return
	 */
	public boolean readPLCInfo4PLC(List<String> moduleNames);
	
	/**
	 * 读取PLC文件参数并将包含的数据和真实值，差异值，名称值给UI
	 * @return true or false
	 */
	public boolean readPLCInfo4File();
	/**
	 * This method and the QOT methods below have no public modifier. Interface methods are
	 * implicitly public, so they are as visible as the rest. The readPLCInitFile doc says a
	 * missing PLC file means the PLC holds first-generation factory defaults.
	 * isActuatorPosiErrorOfChannel treats codes 0 to 5000 as valid, mapping them linearly onto
	 * currents 0 to 1.4. For example, code 2500 corresponds to 0.7 and each code step to 0.00028.
	 * getDeltaTuneMatchSteps returns three values, and resetTuneMatchSteps stops the QOT tuning
	 * motor.
	 */
	boolean isUsePLCInitParam();
	
	/**
	 * QOT电流或行程调谐实验
	 * @param pulseCnt 脉冲数
	 * @param moveDirection 方向(正/反)
	 * @param stepForDriver 驱动频率(步长)
	 * @param backLashPulse 回差脉冲数
	 * @return 
	 */	
	boolean QOTControlMotorPulse(int pulseCnt, int moveDirection, int stepForDriver,int backLashPulse);
	
	/**
	 * QOT电流或行程调谐实验
	 * @param driverFrequency 驱动频率
	 * @param baseFrequency 基准频率
	 * @param lowFreqSampleRate 低频采样率
	 * @return 
	 */	
	boolean QOTSetMotorDriverFreq(int driverFrequency, int baseFrequency, int lowFreqSampleRate);
	
	/**
	 * QOT电流或行程调谐实验
	 * @param modeNo 1:直线调谐(驱动马达方式) 2:曲线调谐(发送频率方式)
	 * 本串口封装接口的目的为读取,只质疑QOTConfig.ini文件的MODENO字段
	 * @return 
	 */		
	boolean QOTReadMotorDriverFreq(int modeNo, int lowFreqSampleRate);
	
	/**
	 * QOT电流或行程调谐实验<br>
	 * 对调谐实验的基准值进行刷新<br>
	 * @param solvent NP溶质
	 * @param channelNo 通道
	 * @return 
	 */	
	void updateTuneBaseInfo(String solvent, int channelNo);
	
	/**
	 * QOT调谐实验发送读取频率指令
	 * @param modeNo
	 * @return 
	 */	
	boolean sendReadMotorDriverFreq(int modeNo, int lowSampleSpeed);
	
	/**
	 * 业务处理Service循环等待处理状态码
	 * @return 
	 */	
	public boolean isRecvReplyPkg();
	
	/**
	 * Write side of the flag that isRecvReplyPkg returns. A service loop waits on that flag. A
	 * value left true by an earlier reply would let the next wait end at once, before the new
	 * reply has arrived.
	 */
	public void setRecvReplyFlag(boolean isRecvReply);
	
	/**
	 * QOT调谐实验发送设置频率发送指令
	 * @return 
	 */	
	boolean sendSetMotorDriverFreq(int driverFrequency, int baseFrequency, int lowFreqSampleRate);
	
	/**
	 * QOT调谐实验控制马达电机转动指令
	 * @return 
	 */
	boolean sendControlMotroPulse(int pulseCnt, int moveDirection, int stepForDriver, int backLashPulse);
	
	/**
	 * 返回Socket中保存的mag 和 mp基准参数<br>
	 * 供实验提交时下发给Socket判断是否需要关闭继电器<br>
	 **/
	WithoutPLCSTMInitParam getWithoutPLCSTMInitParam(String solventType, String channelName);
	
	/**
	 * 返回Socket中保存的mag 基准参数<br>
	 * 供实验提交时下发给Socket判断是否需要关闭继电器<br>
	 **/
	WithoutPLCSTMInitParam getWithoutPLCSTMInitParam4Magical(String solventType, String channelName);
	
	/**
	 * 根据行程精度没有获取到相应行程信息
	 * @param digiRange 行程
	 * @return QOT调谐实验接口匹配配置文件里面MP值
	 * */
	int getQOTMatchActuatorNo(String digiRange);
	
	/**
	 * 根据行程精度没有获取到相应行程信息
	 * @param SwPosi 开关位置
	 * @return QOT调谐实验接口匹配配置文件里面MP值
	 * */
	int getQOTSwitchActuatorNo(int SwPosi);
	/**
	 * Points come as an array of ArrayList<Double>. Java cannot check the element type of a
	 * generic array at run time, so the caller must make sure every entry really holds Doubles.
	 */
	double[] fitCircle(ArrayList<Double>[] points);
	
	/**
	 * 通过测量的频率值，直接移动调谐马达，和STM执行机构无关
	 * @param freq 测量频率
	 * @return 设备响应结果<br>
	 * */
	boolean driveTuningActuatorByFreq(double freq, boolean forwards);
	
	/**
	 * 根据通道获取标定文件路径
	 * 
	 * @param channelNo
	 *            通道号
	 * @return 实验结果标定文件
	 */
	public String getCalibratePath(int channelNo);
	
	/**
	 * STM实验提交之前检查核是否符合
	 * @param rfChn 射频通道号
	 * @param stmParams 实验参数
	 * @return	true ：校验成功
	 * 			false  ：校验失败	
	 */
	public boolean checkNuc4STMCal(int rfChn,
					Map<String, Parameter> stmParams);
	
	/**
	 * 矫正后续工作
	 */
	void QOTControlClearQueue();
	
	/**
	 * get QOT实验下发获取实际辅块行程值，用于UI显示
	 * @return int[3]
	 */
	int[] getDeltaTuneMatchSteps();
	
	/**
	 * 关闭QOT实验调谐马达
	 */
	void resetTuneMatchSteps();
	
	/**
	 * 去除实验中非PLC参数
	 */
	public boolean sendNoPLCParams2UI();
	
	/**
	 * QOT调谐实验，如果输入文件名称含有中文字符串会乱码-
	 * */
	public boolean updateNoPLCParam(String path);
}
