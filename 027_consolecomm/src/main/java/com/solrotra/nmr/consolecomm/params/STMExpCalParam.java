/*
 * Experiment parameter with an ordered list of STMCalParam entries and expType set to 17; adding
 * and clearing are synchronized.
 */
package com.solrotra.nmr.consolecomm.params;

import java.util.LinkedList;
import java.util.List;

public class STMExpCalParam extends ExpInfoParam {
	// 调谐匹配校准实验参数
	private List<STMCalParam> listExpCalParams = new LinkedList<STMCalParam>();
	
	public int getCalParamSize(){
		return listExpCalParams.size();
	}
	
	/**
	 * Out-of-range indexes yield null rather than an exception.
	 */
	public STMCalParam getCalParam(int index){
		if(index >= 0 && index < listExpCalParams.size()){
			return listExpCalParams.get(index);
		}
		return null;
	}
	
	public synchronized void addSTMCalParam(STMCalParam stmParam){
		listExpCalParams.add(stmParam);
	}
	
	public synchronized void clearSTMCalParam(){
		listExpCalParams.clear();
	}
	
	public STMExpCalParam() {
		expType = 17;
	}
	
}
