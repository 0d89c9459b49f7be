/*
 * Experiment parameter holding an ordered list of STMInfoParam entries, with expType set to 6;
 * adding and clearing entries are synchronized.
 */
package com.solrotra.nmr.consolecomm.params;

import java.util.LinkedList;
import java.util.List;

public class STMExpInfoParam extends ExpInfoParam {
	// 调谐匹配实验参数
	private List<STMInfoParam> listExpInfoParams = new LinkedList<STMInfoParam>();
	
	public int getSTMParamSize(){
		return listExpInfoParams.size();
	}
	
	/**
	 * Builds a new list of each entry's nucleus in list order; duplicates are kept, and an empty
	 * parameter list gives an empty result.
	 */
	public List<String> getSTMNucs(){
		List<String> listNucs = new LinkedList<String>();
		for(int i = 0; i < listExpInfoParams.size(); i++){
			listNucs.add(listExpInfoParams.get(i).nucleus);
		}
		return listNucs;
	}
	
	/**
	 * Null for any index outside the list.
	 */
	public STMInfoParam getSTMParam(int index){
		if(index >= 0 && index < listExpInfoParams.size()){
			return listExpInfoParams.get(index);
		}
		return null;
	}
	
	public synchronized void addSTMParam(STMInfoParam stmParam){
		listExpInfoParams.add(stmParam);
	}
	
	public synchronized void clearSTMParam(){
		listExpInfoParams.clear();
	}
	
	public STMExpInfoParam() {
		expType = 6;
	}
}
