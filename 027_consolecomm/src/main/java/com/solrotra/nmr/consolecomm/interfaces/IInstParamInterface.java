/*
 * Spectrometer parameter access, offering a name-keyed parameter map and a way to set or read
 * instrument parameters as one object.
 */
package com.solrotra.nmr.consolecomm.interfaces;

import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.params.InsParam;

import java.util.Map;

public interface IInstParamInterface {

	/**
	 * 获取谱仪所有参数项
	 * @return 谱仪参数列表
	 * */
	public Map<String, Parameter> getInstParamMap();
	
	/**
	 * 设置谱仪参数项
	 * @return 设置成功则返回true，否则返回false
	 * */
	public boolean setInstParam(InsParam param);
	
	/**
	 * Reads the whole instrument parameter set back as one object.
	 */
	public InsParam getInstParameter();
}
