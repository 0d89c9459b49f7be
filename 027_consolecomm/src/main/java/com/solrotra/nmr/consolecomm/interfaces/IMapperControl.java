package com.solrotra.nmr.consolecomm.interfaces;

/**
 * 位置控制器接口
 */
public interface IMapperControl {

	/**
	 * 发送目标值
	 * 
	 * @param targetCode 目标脉冲值
	 * @return 是否设置成功
	 */
	public boolean setTargetCodeValue2Actuator(int targetCode);
	
	/**
	 * 停止运行
	 * 
	 * @return 是否停止运行
	 */
	public boolean stopRun();
	
	/**
	 * 发送重启升级;
	 * 
	 * @return 是否设置成功
	 */
	public boolean sendRestartUpdata();
	
	/**
	 * 查询版本号;
	 * 
	 * @return 是否设置成功
	 */
	public boolean queryVersion();
	
	/**
	 * 设置和查询参数;
	 * @param paramType 参数类型
	 * @param value 参数值
	 * @return 是否设置成功
	 */
	public boolean setAndQueryParam(int paramType, int value);
	
	/**
	 * 获取执行机构当前码值;
	 * 
	 * @return 行程码值
	 */
	public int getCurrentCodeValue();
	
}
