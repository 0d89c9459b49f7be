package com.solrotra.nmr.consolecomm.interfaces;

import java.util.List;
import java.util.Map;

/**
 * Shim current control. setShimValues is overloaded for parallel name and value lists, which are
 * paired by position. SetShimValues, with a capital S, is a separate method that takes a Map. Do
 * not confuse the two. Z0 has its own limits from getZ0MinValue and getZ0MaxValue, apart from
 * getShimMinValue and getShimMaxValue. getShimValue declares Exception. setShimIntValue,
 * setQueryChannelValueInterval and setHighResolution take their values as Strings.
 * processExceed4MatrixCoil returns an int, not a boolean.
 */
public interface IShimControl {

	/**
	 * 下发匀场值，可设置正偏移、高分辨匀场和传统匀场
	 * @param chnName 匀场通道名称
	 * @param value 匀场值
	 * @param isHighResShim 高分辨匀场
	 * @return 下发匀场值是否成功
	 */
	public boolean setShimValue(String chnName, int value, boolean isHighResShim);
	
	/**
	 * 设置所有匀场通道名称对应的匀场值
	 * @param chnNames 名称
	 * @param currtValues 匀场值
	 * @param shimName 匀场文件名称
	 * @param isSetStability 修改稳定时间
	 * @param isCFlagUp 防止匀场文件被修改的标志
	 * @param isHighResShim 高分辨匀场
	 * @return 下发匀场值是否成功
	 */
	public boolean setShimValues(List<String> chnNames, List<Integer> currtValues, String shimName, boolean isSetStability, boolean isCFlagUp, boolean isHighResShim);
	
	/**
	 * 下发所有匀场通道匀场值
	 * @param chnNames 名称
	 * @param currtValues 匀场值
	 * @param isHighResShim 高分辨匀场
	 * @return 下发匀场值是否成功
	 */
	public boolean setShimValues(List<String> chnNames, List<Integer> currtValues, boolean isHighResShim);
	
	/**
	 * 获取匀场通道值
	 * @param chnName 匀场通道名称
	 * @return 获取当前匀场通道值是否成功
	 */
	public int getShimValue(String chnName) throws Exception;
	
	/**
	 * 获取匀场通道最大值
	 * @return 获取匀场通道最大值
	 */
	public int getShimMaxValue();
	
	/**
	 * 获取匀场通道最小值
	 * @return 获取匀场通道最小值
	 */
	public int getShimMinValue();
	
	/**
	 * 获取当前主匀场通道名称对应匀场值
	 * @return 主匀场通道名称和匀场值MAP
	 */
	public Map<String, Integer> getCurrShimValues();
	
	/**
	 * 设置当前所有匀场值
	 * @param currtValues 所有匀场值
	 * @param isHighResShim 高分辨匀场
	 * @return 设置匀场值是否成功
	 */
	public boolean SetShimValues(Map<String, Integer> currtValues, boolean isHighResShim);
	
	/**
	 * 保存当前所有匀场值
	 * @param filePath 文件存放路径
	 * @return 保存当前所有匀场值是否成功
	 */
	public boolean saveCurrShimValues(String filePath);
	
	/**
	 * 加载匀场值文件
	 * @param filePath 文件存放路径
	 * @return 加载匀场值文件是否成功
	 */
	public boolean loadShimValues(String filePath);
	
	/**
	 * 发送当前所有匀场值到界面
	 * @return 同步所有的匀场值到界面
	 */
	public boolean sendCurrShimValues2UI();
	
	/**
	 * 保存匀场值到文件中<br>
	 * 设置当前匀场值，根据情况保存在下列文件：<br>
	 * 1.静匀文件；<br> 
	 * 2.发射通道匀场文件；<br>
	 * 3.接收通道匀场文件<br>
	 * @param measureChn 发射接收通道号
	 * @param needSaveChnVal 需要保存的匀场通道和匀场值
	 * @param chnNameValue 所有的匀场通道和匀场值
	 * @return 保存结果
	 */
	public boolean saveShimValue2File(int measureChn, Map<String, String> needSaveChnVal, Map<String, String> chnNameValue);
	
	/**
	 * 判断是否在匀场服务器有当前匀场通道
	 * @param chnName 匀场通道名称
	 * @return 是否存在匀场通道
	 */
	public boolean containsChannel(String chnName);
	
	/**
	 * 获取Z0匀场最小值
	 * @return 最小值
	 */
	public int getZ0MinValue();
	
	/**
	 * 获取Z0匀场最大值
	 * @return 最大值
	 */
	public int getZ0MaxValue();
	
	/**
	 * 获取矩阵匀场通道Name和code
	 * @return 矩阵匀场通道Name和code
	 */
	public Map<String ,String> getMatrixChannelNameValue();
	
	/**
	 * 返回当前通道集合名称
	 * @return
	 */
	public List<String> getChannelNames();
	
	/**
	 * 检查Z1和Z2值是否同时超出限制
	 * @param chnNames
	 * @param currtValues
	 * @param values
	 * @return
	 */
	public int processExceed4MatrixCoil(List<String> chnNames, List<Double> currtValues, List<Double> values);
	
	/**
	 * 把Z轴匀场值转换成内部匀场值
	 * @param chnNames
	 * @param chnCodes
	 * @param currtValues
	 * @param values
	 * @return
	 */
	public boolean convertShimChannelValue(List<String> chnNames, List<String> chnCodes, List<Integer> currtValues, List<Integer> values);
	
	/**
	 * 获取匀场默认值
	 */
	public Map<String, String> getDefaultShimValues(String solvent);
	
	/**
	 * 设置匀场通道最大值
	 * */
	public boolean setShimIntValue(String channel, String strValue);
	
	/**
	 * 发送版本号查询指令
	 * */
	public boolean queryHWVersionNo();
	
	/**
	 * 重启静匀控制板
	 * */
	public boolean restartAX();
	
	/**
	 * 重启快匀控制板
	 * */
	public boolean restartTX();
	
	/**
	 * 设置轮询时间间隔
	 * */
	public boolean setQueryChannelValueInterval(String strValue);
	
	/**
	 * 快高分辨匀场功能启/停
	 * */
	public boolean setHighResolution(String strValue);
	
	/**
	 * 获取快高分辨匀场是否开启
	 * 
	 * @return true 开启快高分辨匀场；false 停止快高分辨匀场
	 */
	public boolean getIsHighResolution();
	
	/**
	 * 转换新版的高分辨匀场电流值
	 * @param resolutionParams 匀场电流参数
	 */
	public void convertResolutionValue(Map<Integer, Integer> resolutionParams);

	/**
	 * 发送轮询匀场电流，拼装及发送数据 (轮询匀场电流通道名称+匀场电流值，用,逗号&#44;进行分割)
	 * @param resolutionParams 匀场电路参数
	 * @return 返回是否发送成功
	 */
	public boolean sendMeasureChannelValue2UI(Map<Integer, Integer> resolutionParams);
	
	/**
	 * 获取channelNo 和channelName MAP
	 * @return
	 */
	public Map<Integer,String> getChannelNoAndNameMap();

}
