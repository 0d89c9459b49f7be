package com.solrotra.nmr.consolecomm.interfaces;

/**
 * powerDb2Watt and powerWatt2Db return a boxed Double, and unboxing a null into double throws. For
 * a round trip, use the same mode in both directions. getChannelNoByName ignores case and returns
 * -1 for an unknown name, so check the result before using it as an index.
 */
public interface IRfCheckCorrect {

	/**
	 * 封装新功率上限后的功率和占空比合法性检查
	 * @param wattRF
	 * @param dutyRF
	 * @param channelNo
	 * @param freqHz
	 * @return
	 */
	public boolean checkPowerAndDuty(double wattRF, double dutyRF, int channelNo, double freqHz);
	
	/**
	 * 获取分贝值对应的功率值，即 沿整条传输线修正和补偿后的理论最大功率，即中频通道为2.5mW，单位为瓦特<br>
	 * 默认包含了发射通道的线损和耦合器耦合度，但已经不再正确代表实际发送给负载端的有效RF功率值。<br>
	 * 对于打开衰减模块的发射通道，实际上未使用该方法重新计算过，直接自适应使用外部标定的偏差统一矫正。(只针对满功率。非满功率需要计算线损后结果，然后根据最终结果使用标定矫正)<br>
	 * @param mode 计算模式
	 * @param db 幅值对应的分贝值   		输出这个分贝值实际上经历了整条线路上的所有修正
	 * @param chnNo 发射通道
	 * @return 
	 * 1. minus:   相对于该通道RF长线还未经过的考虑衰减的长线及耦合器返回的功率值有效功率，即中频未补偿，直接以实测分贝点计算<br>
	 * 2. default: 忽略衰减器后RF长线和耦合器耦合度.在提交实验前，observePower经由该函数计算后作为分贝值Db不再描述实测有效RF功率,但可恢复为mW值<br>
	 * 3. maxPower:相对于按照2.5mW满功率线损模型修正后功率
	 * */
	public Double powerDb2Watt(int mode, double db, int chnNo);
	
	/**
	 * 获取功率对应的分贝值，参考powerDb2Watt方法
	 * @param mode 计算模式
	 * @param watt 功率值
	 * @param sChn 通道号
	 * @return 
	 * 1. minus:   相对于该通道查表法：对于第一次对其进行修正得到的非对上情况，二次修正（即在原有基础上加个衰减模块或拔掉衰减模块）<br>
	 * 2. default: 忽略衰减器后RF长线和耦合器耦合度.在提交实验前，observePower经由该函数计算后作为分贝值Db不再描述实测有效RF功率,但可恢复为mW值<br>
	 * 3. maxPower:相对于按照2.5mW满功率线损模型修正后功率
	 * */
	public Double powerWatt2Db(int mode, double watt, int sChn);
	
	/**
	 * 根据通道名称获取通道号
	 * @param channelName 不识别大小写
	 * @return 返回通道号，若不存在相应名称的通道，那么默认地返回-1
	 * */
	public int getChannelNoByName(String channelName);
	
	/**
	 * 获取传输线上各个通道基准中频功率
	 * @param channelNo 通道号
	 * @return 满功率、最小幅值和最小功率
	 * */
	public double[] getRefPowerByChannelNo(int channelNo);
}
