package com.solrotra.nmr.common.interfaces;

public interface IAutoFtCommand {

	/**
	 * Unlike wfp4wks, wft takes no data path or workspace name and reports no result.
	 */
	void wft();
	
	/** 
	 * 为JY命令wfp4wks，自动化不提供给人用的傅里叶变换接口
	 * @param datapath 数据路径
	 * @param wksname  工作区文件名
	 */
	public void wfp4wks(String datapath, String wksname);
}
