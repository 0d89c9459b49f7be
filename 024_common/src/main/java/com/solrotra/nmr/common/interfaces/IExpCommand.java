package com.solrotra.nmr.common.interfaces;

import java.util.List;

/**
 * 对实验操作提供的接口
 */
public interface IExpCommand {
	
	/**
	 * go declares a checked Exception, unlike gs and suspend, so every caller must catch or
	 * rethrow it.
	 */
	void go() throws Exception;// 开始/继续采集实验
	
	/**
	 * The no-argument python form sits beside the one taking pythonCommand, which the existing doc
	 * says tells the start button apart from a python start.
	 */
	void go4python() throws Exception;
	
	/**
	 * @param pythonCommand 区分开始实验按钮和python方式启动实验
	 * @throws Exception
	 */
	void go4python(String pythonCommand) throws Exception;
	
	void ga() throws Exception;// 重新采集
	
	void ga4python() throws Exception;
	
	void ga4python(String pythonCommand) throws Exception;
	
	void gs();// 停止
	
	void gk() throws Exception;// 保存并停止
	
	void aa();// 自动显示
	
	void aaa();// 自动显示谱图
	
	void suspend();// 暂停
	
	void goon();// 继续
	
	void again();// 暂停后再继续
	
	//自动调增益
	void autogain4python(String expName) throws Exception;
	
	void autogain4python(String expName, int maxgain) throws Exception;
	
	void autogain(String modelPath, String solvent, int value, boolean dualCurve) throws Exception;

	boolean checkExp(String modelName, String parentDir);
	
	/** 
	 * <p>Title: getPulseqTime</p>  
	 * @param expName 实验
	 * @param solvent 溶剂
	 * @return long 脉冲时间
	 */
	long getPulseqTime(String expName, String solvent);
	
	boolean checkLicense();
	
	void halt();
	
	/**
	 * scans and dummy are adjacent ints, so swapping them still compiles.
	 */
	boolean prepareExp(String expPath, String expName, int scans, int dummy);
	
	//图谱库校准
	boolean submitMapperExp(int calid, boolean qc, int dummy, double h1Value, double c13Value, double f19Value, int type, double temp);
	
	/** 
	 * <p>Description: 将指定的fid文件加载到工作区中</p>  
	 */
	boolean syncFid(String fidPath);
	
	/**
	 * scans and dummy are again adjacent ints, and timeOut is a third int here.
	 */
	boolean submit(List<Integer> ids, List<String> expCodes, List<String> solvents, int scans, int dummy, boolean sync, int timeOut);
	
	void syncfid();
}
