/*
 * Experiment parameter holding an ordered list of RFTestParam entries, with expType set to 20;
 * adding and clearing entries are synchronized.
 */
package com.solrotra.nmr.consolecomm.params;

import java.util.LinkedList;
import java.util.List;

public class RFTestExpParam extends ExpInfoParam {
	// RF功能测试实验参数
	private List<RFTestParam> listExpRFTestParams = new LinkedList<RFTestParam>();
	
	public int getRFTestParamSize(){
		return listExpRFTestParams.size();
	}
	
	/**
	 * Gives null for an index below 0 or at or past the size.
	 */
	public RFTestParam getRFParam(int index){
		if(index >= 0 && index < listExpRFTestParams.size()){
			return listExpRFTestParams.get(index);
		}
		return null;
	}
	
	public synchronized void addRFTestParam(RFTestParam rfTestParam){
		listExpRFTestParams.add(rfTestParam);
	}
	
	public synchronized void clearRFTestParam(){
		listExpRFTestParams.clear();
	}
	
	public RFTestExpParam() {
		expType = 20;
	}
}
