package com.solrotra.nmr.consolecomm.interfaces;

import com.solrotra.nmr.consolecomm.params.PowerCalExpParam;
import com.solrotra.nmr.consolecomm.params.RFTestExpParam;

import java.util.List;
import java.util.Map;

/**
 * 硬件测试接口(RF测试、功率校准实验等)
 * @ClassName      IHardwareTest 
 * @Description    
 */
public interface IHardwareTest {

	/**
	 * 提交RF测试实验
	 * @Title          startRFTest 
	 * @param rfParam 测试参数
	 * @param channelNo  通道号
	 * @return         是否提交成功
	 */
	public boolean startRFTest(RFTestExpParam rfParam,int channelNo);
	
	/**
	 * 保存RF测试文件
	 * @Title          saveRFTestData 
	 * @param pid          实验Pid
	 * @param taskTime     实验时间
	 * @param fileContent  实验文件
	 * @param startFreq    开始频率
	 * @return             是否保存成功
	 */
	public boolean saveRFTestData(int pid, String taskTime, String fileContent, String startFreq);
	
	/**
	 * 获取标定文件路径
	 * @Title          getRFCalibratePath 
	 * @param sTime        实验时间
	 * @param pid          实验pid
	 * @return             标定文件路径
	 */
	public String getRFCalibratePath(String sTime,int pid);
	
	/**
	 * 读取相位数据
	 * @Title          readPhase 
	 * @param sTime             实验时间
	 * @param pid          实验pid
	 * @param fStartTime 开始频率
	 * @return             相位数据
	 */
	public double readPhase(String sTime,int pid,int fStartTime);

	/**
	 * 获取频率范围
	 * @Title          getFreqRange 
	 * @param filePath          文件路径
	 * @return             频率数组
	 */
	public List<String> getFreqRange(String filePath);
	
	/**
	 * 数据文件不满足要求，将其清理
	 * @Title          deleteRFTestData 
	 * @param sTime             实验时间
	 * @return             是否清理成功
	 */
	public boolean deleteRFTestData(String sTime);
	
	/**
	 * 功率/锁定中心频率/重复次数/延迟实验结束，重置TX/RTX 数字参数
	 * @Title          submitLockTRXNCOExp 
	 * @param channelNo  通道号
	 * @return             是否重置成功
	 */
	public boolean submitLockTRXNCOExp(int channelNo);
	
	/**
	 * 提交校准实验
	 * @Title          submitPowerCalExp 
	 * @param param       校准参数
	 * @param channelNo   通道号
	 * @return             是否提交成功
	 */
	public boolean submitPowerCalExp(PowerCalExpParam param,int channelNo);
	
	/**
	 * 获取功率校准数据
	 * @Title          getPowerCalFileContent 
	 * @param solvent   	溶剂
	 * @return             是否获取成功
	 */
	public boolean getPowerCalFileContent(String solvent);
	
	/**
	 * 保存功率校准文件
	 * @Title          savePowerCalFileContent 
	 * @param fileContent         文件内容
	 * @param channelName   通道名称
	 * @return             是否保存成功
	 */
	public boolean savePowerCalFileContent(String fileContent,String channelName);

	/**
	 * 获取校准功率
	 * @Title          getPower4Calibration 
	 * @param channelName 通道名称
	 * @param freq        频率
	 * @return             校准功率
	 */
	public double getPower4Calibration(String channelName,double freq);
	
	/**
	 * 获取功率校准map
	 * @Title          getPowerCalibrationMap 
	 * @return             频率校准map
	 */
	public Map<String,Map<Double,Double>> getPowerCalibrationMap();
	
}
