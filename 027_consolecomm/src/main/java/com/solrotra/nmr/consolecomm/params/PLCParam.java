package com.solrotra.nmr.consolecomm.params;

/**
 * PLC参数
 * 
 */
public class PLCParam {
	public int nucleusType = 0;// 核素类型(第一核素/第二核素),0/1为第一二核素
	// 频率(*10^-6)设-1表示忽略
	public float freq = -1;
	// 梭管起始位置(T/M段),-1为停用
	public short initTime_T = -1;// T段起始位置，16bits,占据当前PLC参数中的高16位
	public short initTime_M = -1;// M段起始位置，16bits，占据当前PLC参数中的低16位
	// 梭管起始位置
	public String initPosInPLC = "";
	// 齿轮位置
	public short gearPosition = -1;
	// 扫描催化母参数(T/M段) 为浮点数，设-1表示忽略
	public float phase = -1;
	// 扫描催化子参数(T/M段)
	public int phasePos = -1;
	public float step_T = -1;// T段扫描催化子步长，16bits,占据当前PLC参数中的高16位 
	public float step_M = -1;// M段扫描催化步长，16bits，占据当前PLC参数中的低16位；
	// 扫描催化位置
	public int stepPos = -1;
	// 判别交换位置
	public short switch1Value = 0;
	/**
	 * The two switch values default to 0. The other position and step fields use -1, which their
	 * comments mark as ignored or disabled.
	 */
	public short switch2Value = 0;
}
