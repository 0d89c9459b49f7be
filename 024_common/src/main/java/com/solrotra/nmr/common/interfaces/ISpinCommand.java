package com.solrotra.nmr.common.interfaces;

/**
 * 控制速转，适用于SpecExperiment或SearchExperiment中
 */
public interface ISpinCommand {

	/**
	 * The spin rate is a short, so values above 32767 wrap when cast from int.
	 */
	boolean controlspin(short spinRate, boolean visibleFt);

	boolean spin(short spinRate) throws Exception;
	
	boolean spin(short spinRate, int mode) throws Exception;

	/** 
	 * @param stopCondition true温度、false转速
	 * @param stopValue  停止值 
	 * @param pn1
	 * @param solvent
	 */
	boolean startSpinCtrlExp(boolean stopCondition, double stopValue, int pn1, int solvent);

}
