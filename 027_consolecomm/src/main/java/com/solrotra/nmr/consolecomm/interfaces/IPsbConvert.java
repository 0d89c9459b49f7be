package com.solrotra.nmr.consolecomm.interfaces;

import com.solrotra.nmr.consolecomm.params.ExpParam;
import com.solrotra.nmr.consolecomm.params.InsParamsQ2;
import com.solrotra.nmr.consolecomm.seqelements.CompositePulseTableParam;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceElem;
import com.solrotra.nmr.consolecomm.seqelements.SHPGradientPointParam;
import com.solrotra.nmr.consolecomm.seqelements.SHPPulsePointParam;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * setExpInstParams writes derived values, such as the main-field frequency, back into the ExpParam
 * it is given. initShapes returns false when a waveform exceeds the composite table, a shape is
 * missing or a parameter is rejected. getCardNoFromDDRNo returns -1 for an unknown channel, 0 for
 * route A and 1 for route B.
 */
public interface IPsbConvert {
	
	/**
	 * 从EMC实验参数和系统参数定制参数集合
	 * @param expParam 实验参数，并且得到参数码字，更新实验参数中的主场频率等相关参数
	 * @param insParam 系统参数
	 * */
	public void setExpInstParams(ExpParam expParam, InsParamsQ2 insParam);
	
	/**
	 * 初始化所有形状数据
	 * @param pulseShapes 脉冲形状容器，以形状名为键
	 * @param gradientShapes 梯度形状容器，以形状名为键
	 * @param compositeTables
	 * @return 初始化成功则返回true；若波形数据超过组合波表存储范围、未找到形状数据或参数不合要求，则返回false；
	 * */
	public boolean initShapes(Map<String, Vector<SHPPulsePointParam>> pulseShapes, 
			Map<String, Vector<SHPGradientPointParam>> gradientShapes, 
			Map<String, CompositePulseTableParam> compositeTables);
	
	/**
	 * 用于生成一个scan的指令码字，但将滤波器切换指令匹配在第一个array前，且主场频率只在第一个array时生成码字，
	 * 在每个array结束时，运行该函数都会为最后一个指令自动添加DDR结束指令。如果出错，console会在窗口提醒报错位置.
	 * @param acqLength WaveFormNode长度
	 * @param elements 每组脉冲序列元素列表的键为组号；该序列包含除频率变化指令外的所有序列指令，
	 * 频率由溶剂默认频率、校正频率、扫描频率、跳频频率等定义，独立于脉冲序列的指令
	 * @param won 是否输出波形码字数据
	 * @return 参数是否匹配，不匹配则会提示错误，并返回false；生成指令循环输出直到结束为止，可通过scanCount控制。
	 * */
	public boolean convert(long acqLength, Map<Integer, List<InterfaceElem>> elements, boolean won);
	
	/**
	 * 生成RF扫频结束命令码字，以指示一个scan结束；建议每一组指令结束时，都会重新设定一次FTW
	 * */
	public void endOneScan(int scanCount);
	
	/**
	 * Closing counterpart of endOneScan. It takes the same scanCount.
	 */
	public void endAllScans(int scanCount);
	
	/**
	 * 获取指定ddr通道所在的卡片号，即该卡片上的psb通道映射到A或B路；<br>
	 * 		当byte块传输到控制板之前，需计算码字和发往的psb通道，发现该通道属于硬件卡片的B路，则码字地址+256K字再发往另一个16M深度的psb通道区间<br>
	 *		不支持psb通道全部地址空间的验证功能，验证将在各个指令添加之前进行预验证，以避免进入硬件后才发现检查将地址越界验证失败，而码字与地址错位问题<br>
	 * @return -1表示该ddr通道号不存在； 0表示在A路上； 1表示在B路上；
	 * */
	public int getCardNoFromDDRNo(int ddrDataId);
}
