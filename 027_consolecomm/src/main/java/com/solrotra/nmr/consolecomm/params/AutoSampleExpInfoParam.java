/*
 * Describes a sample changer operation as an ExpInfoParam. The copying constructor sets expType to
 * 12 and takes operation, section, sample and solvent from an AutoSampleParam. The empty
 * constructor keeps the defaults, such as operation 2.
 */
package com.solrotra.nmr.consolecomm.params;

public class AutoSampleExpInfoParam extends ExpInfoParam {
	
	/**操作类型*/
	public int operation = 2;
	/**部位号*/
	public int sectionNo = 0;
	/**样品号*/
	public int sampleNo = 0;
	
	/**样品使用的溶剂*/
	public String solvent = "";

	public AutoSampleExpInfoParam(){
		
	}
	
	public AutoSampleExpInfoParam(AutoSampleParam autoSample){
		this.expType = 12;
		this.operation = autoSample.operation;
		this.sectionNo = autoSample.sectionNo;
		this.sampleNo = autoSample.sampleNo;
		this.solvent = autoSample.solvent;
	}
}
