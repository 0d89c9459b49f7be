/*
 * Experiment parameter holding an ordered list of PowerCalParam entries, with expType set to 26;
 * entries are added, read by index or cleared through the synchronized methods.
 */
package com.solrotra.nmr.consolecomm.params;

import java.util.LinkedList;
import java.util.List;

public class PowerCalExpParam extends ExpInfoParam {
	// 功率校准实验参数
	private List<PowerCalParam> listExpPowerCalParams = new LinkedList<PowerCalParam>();
	
	public int getPowerCalParamSize(){
		return listExpPowerCalParams.size();
	}
	
	/**
	 * Returns null for an index outside 0..size-1 instead of throwing.
	 */
	public synchronized PowerCalParam getPowerCalParam(int index){
		if(index >= 0 && index < listExpPowerCalParams.size()){
			return listExpPowerCalParams.get(index);
		}
		return null;
	}
	
	public synchronized void addPowerCalParam(PowerCalParam powerCalParam){
		listExpPowerCalParams.add(powerCalParam);
	}
	
	public synchronized void clearPowerCalParam(){
		listExpPowerCalParams.clear();
	}
	
	public PowerCalExpParam() {
		expType = 26;
	}
}
