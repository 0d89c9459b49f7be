/*
 * Contract for stm commands. Apart from the void no-argument form, each overload returns boolean
 * and may throw. The boolean forms work on a file path and can add a visibleFt flag, an int
 * seg5Pn, or both. The workspace forms bind to a workspace name.
 */
package com.solrotra.nmr.common.interfaces;

/**
 * SpecExperiment中方法相对应 
 */
public interface ISTMCommand {

	public void stm();//stm
	
	public boolean stm(String filePath) throws Exception;
	
	public boolean stm(String filePath, int seg5Pn) throws Exception;
	
	public boolean stm(String filePath, boolean visibleFt) throws Exception;
	
	public boolean stm(String filePath, boolean visibleFt, int seg5Pn) throws Exception;
	
	/**
	 * This name differs from stm4wks below only in letter case, and Java treats the two as
	 * separate methods.
	 */
	public boolean stm4Wks(String filePath, String wksName, boolean visibleFt, boolean realTime, boolean onlyReceiver) throws Exception;
	
	public boolean stm4wks(String filePath) throws Exception;//python中执行的stm
	
	public boolean stm4wks(String filePath, int seg5Pn) throws Exception;//python中执行的stm

	void magical();
	
}
