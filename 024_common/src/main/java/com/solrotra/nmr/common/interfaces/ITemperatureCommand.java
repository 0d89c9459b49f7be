/*
 * A temperature contract: a menu edit, a set command with a boolean result, Python forms that may
 * throw, a stop, and an experiment start.
 */
package com.solrotra.nmr.common.interfaces;

/**
 * 适用于参数页面菜单栏的“编辑温度”；EditExperiment中的execTemperature()提供的接口
 */
public interface ITemperatureCommand {

	void edtem();//该命令为菜单栏的编辑温度
	
	boolean controlTemp(double tempValue);
	
	boolean controlTemp4Python(double temperature) throws Exception;
	
	/**
	 * This adds an int tempVisable to the one-argument Python form.
	 */
	boolean controlTemp4Python(double temperature, int tempVisable) throws Exception;
	
	boolean stopControlTemp4Py() throws Exception;

	boolean startTempExp(boolean stopCondition, double stopValue, int pn1, int solvent);

}
