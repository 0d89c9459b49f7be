package com.solrotra.nmr.consolecomm.interfaces;

import com.solrotra.nmr.consolecomm.parameter.ParamRegist;

/**
 * 
 * @ClassName      IRegistLicense 
 * @Description    
 */
public interface IRegistLicense {

	/**
	 * 读取注册状态
	 * @Title          getModuleState 
	 * @param module 模块名称
	 * @return             状态值
	 */
	public int getModuleState(ParamRegist.moduleType module);
	
	/**
	 * 获取状态信息
	 * @Title          getStateInfo 
	 * @param module    模块名称
	 * @param state       状态值
	 * @return             状态信息
	 */
	public String getStateInfo(ParamRegist.moduleType module,int state);

	/**
	 * 获取硬件标示信息
	 * @Title          getHardInfo 
	 * @return             硬件标示信息
	 */
	public String getHardInfo();
}
