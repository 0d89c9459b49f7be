package com.solrotra.nmr.common.interfaces;

/**
 * 数据处理的接口
 */
public interface IDataProcess {

	/**
	 * 数据处理接口
	 */
	public boolean execute(String expPath, String wksName, Object pg, String processName);

}
