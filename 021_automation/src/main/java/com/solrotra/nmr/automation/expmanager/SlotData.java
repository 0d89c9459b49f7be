/*
 * Holds the ordered list of experiments queued in one sample slot and answers queries about it.
 * The slot index is zero-based; the slot number and toString are one-based. Experiments are linked
 * by target: a child's target equals its parent's NMR file path, and an empty target means no
 * parent. The composite queries and removal cleanup follow this link. Status checks compare the
 * numeric status constants with ordering tests, so they depend on submitted < running states <
 * done.
 */
package com.solrotra.nmr.automation.expmanager;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.listener.IExpDataChangeListener;
import com.solrotra.nmr.automation.util.IAutomationConstants;

import java.util.LinkedList;
import java.util.List;

public class SlotData {
	/**
	 * Zero-based: index 2 is slot number 3.
	 */
	int index = 0;
	//每个slot都包含多个实验
	IExpDataChangeListener listener = null;
	/**
	 * List order is queue order; the last element is treated as the newest by the solvent and
	 * last-name queries.
	 */
	List<ExpData> expDataList = null;

	public SlotData(int slotIndex) {
		super();
		index = slotIndex;
		expDataList = new LinkedList<ExpData>();
	}

	public void addListener(IExpDataChangeListener listener) {
		this.listener = listener ; 
	}

	/**
	 * An index of -1 appends; any other index inserts there and shifts later entries. An index
	 * outside 0..size makes the list throw IndexOutOfBoundsException. Adding does not set the
	 * config's changed flag.
	 */
	public void addExp(ExpData expData, int selectedExpIndex) {
		if (selectedExpIndex != -1) {
			this.expDataList.add(selectedExpIndex, expData);
		} else {
			this.expDataList.add(expData);
		}
		if(listener!=null){
			listener.updateData("explist", 0);
		}
	}

	/**
	 * Returns null instead of throwing for an index out of range.
	 */
	public ExpData getExp(int expIndex) {
		if(!checkExpIndex(expIndex)){
			return null ; 
		}
		return this.expDataList.get(expIndex);
	}

	/**
	 * Unlike removeExp(ExpData), this does not clear the target links of the removed experiment's
	 * children.
	 */
	public boolean removeExp(int expIndex) {
		if(!checkExpIndex(expIndex)){
			return false ; 
		}
		this.expDataList.remove(expIndex) ; 
		if(listener!=null){
			listener.updateData("explist", 0);
		}
		AutomationConfig.GetInstance().setExpChanged(true);
		return true;
	}
	
	/**
	 * Removes the first element equal to expData, then detaches its children even if nothing was
	 * removed. The config's changed flag is set in both cases, but the listener is only told on a
	 * real removal.
	 */
	public boolean removeExp(ExpData expData) {
		boolean result = this.expDataList.remove(expData) ;
		removeExpRelativeInfo(expData);
		if(listener!=null && result){//判断一下有没有移除
			listener.updateData("explist", 0);
		}
		AutomationConfig.GetInstance().setExpChanged(true);
		
		return result;
	}
	
	/**
	 * Children whose target is expData's path get target, script and exeScripAfter set to empty
	 * strings, which makes them stand-alone experiments. Each element's target must be non-null.
	 */
	public void removeExpRelativeInfo(ExpData expData) {
		for (ExpData eData : this.expDataList) {
			if(!eData.getTarget().isEmpty()&&eData.getTarget().equals(expData.getNmrFilePath())){
				eData.setTarget("");
				eData.setScript("");
				eData.setExeScripAfter("");
			}
		}
		
	}

	private boolean checkExpIndex(int expIndex) {
		if(expIndex<0||expIndex>=this.expDataList.size()){
			return false ;
		}
		return true ; 
	}

	public int getSlotIndex() {
		return index;
	}

	public int getSlotNumber() {
		return index+1 ;
	}

	public int getExpCount() {
		if(expDataList==null||expDataList.isEmpty()){
			return 0 ; 
		}
		return this.expDataList.size();
	}
	
	@Override
	public String toString(){
		// Prints the one-based number: index 2 gives ` slot="3" `.
		return String.format(" slot=\"%d\" ", (this.index+1));
	}

	public boolean containsExp(ExpData selectExp) {
		return this.expDataList.contains(selectExp);
	}

	public int getExpIndex(ExpData selectExp) {
		return this.expDataList.indexOf(selectExp);
	}

	/**
	 * Clears the list without telling the listener and without setting the config's changed flag.
	 */
	public void removeAllExp() {
		this.expDataList.clear();
	}
	/**
	 * Only the first experiment's owner is checked, whereas isAddable checks every experiment.
	 */
	public boolean isSlotAvailable(String username){
		if (this.expDataList.size() == 0) {
			return true;
		}
		ExpData expData = this.expDataList.get(0);
		if (expData.isBelongToUser(username)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	//只有所有实验的状态都为11或12时才可重置
	public boolean isResetAble() {
		// An empty slot counts as not resettable.
		if (this.expDataList.size() == 0) {
			return false;
		} else {
			for (ExpData data : expDataList) {
				if(data.getStatus()!=IAutomationConstants.EXP_STATUS_DONE&&data.getStatus()!=IAutomationConstants.EXP_STATUS_ERROR ){
					return false; 
				}
			}
			return true;
		}
	}
	
	//只有所有实验的状态都为11、12、0或1时才可重置
	public boolean isResetAbleContansEditable() {
		// An empty slot counts as not resettable here as well.
		if (this.expDataList.size() == 0) {
			return false;
		} else {
			for (ExpData data : expDataList) {
				if(data.getStatus()!=IAutomationConstants.EXP_STATUS_DONE &&  data.getStatus()!=IAutomationConstants.EXP_STATUS_ERROR &&data.getStatus()!= IAutomationConstants.EXP_STATUS_EDITABLE &&data.getStatus()!= IAutomationConstants.EXP_STATUS_CANCELLED){
					return false; 
				}
			}
			return true;
		}
	}
	/**
	 * 判断slot里是否含有别人的实验（同时判断slot，实验是否允许添加）
	 */
	
	public boolean isAddable(String username) {
		// For every list, including an empty one, the result is the negation of
		// isSlotHasOthersExp.
		if (this.expDataList.size() == 0) {
			return true;
		} else {
			for (ExpData expData : this.expDataList) {
				if (!expData.isBelongToUser(username)) {
					return false;
				}
			}
		}
		return true;
	}
	
	public boolean isSlotHasOthersExp(String username) {
		if (this.expDataList.size() == 0) {
			return false;
		} else {
			for (ExpData expData : this.expDataList) {
				if (!expData.isBelongToUser(username)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the last experiment's solvent whatever its status; getRunSolvent instead skips
	 * finished entries.
	 */
	public String geSlotSolvent() {
		if (this.expDataList.size() == 0) {
			return "";
		} else {
			ExpData expData = this.expDataList.get(this.expDataList.size() - 1);
			return expData.getSolvent();
		}
	}
	
	public String getRunSolvent(){
		String runSolvent = "" ; 
		if (this.expDataList.size() == 0) {
			return runSolvent;
		} else {
			// Scans from the end and skips done and error entries: for [A queued, B done] it
			// returns A's solvent, and it returns "" if all entries are finished.
			for(int i = this.expDataList.size() - 1 ; i>=0 ; i --){
				ExpData expData = this.expDataList.get(i) ; 
				if(expData.getStatus() ==IAutomationConstants.EXP_STATUS_DONE || expData.getStatus()==IAutomationConstants.EXP_STATUS_ERROR){
					continue;
				}else{
					return expData.getSolvent();
				}
			}
		}
		return runSolvent;
	}
	
	

	public String getLastExpFileName() {
		if (this.expDataList.size() == 0) {
			return "";
		} else {
			return this.expDataList.get(this.expDataList.size() - 1).getName();
		}
	}

	/**
	 * Returns null on an empty slot, while getLastExpFileName returns "".
	 */
	public ExpData getLastExpData() {
		if (this.expDataList.isEmpty()) {
			return null;
		} else {
			return this.expDataList.get(this.expDataList.size() - 1);
		}
	}

	/**
	 * True when any experiment in the slot is a child of expData.
	 */
	public boolean hasComposizeExps(ExpData expData) {
		if (this.expDataList.isEmpty()) {
			return false;
		} else {
			for (ExpData eData : this.expDataList) {
				if(!eData.getTarget().isEmpty()&&eData.getTarget().equals(expData.getNmrFilePath())){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 *	获得某个实验的复合实验：
	 *	1、由这个实验产生的子实验
	 *	2、如果expData由其他的实验产生，那么它的父实验以及同一父实验下的其他子实验也属于它的复合实验
	 * @param expData
	 */
	public List<ExpData> getCompositeExps(ExpData expData) {
		// Results follow slot order. In the child branch, the sibling test needs a different path,
		// so expData itself is left out.
		List<ExpData> expList = new LinkedList<ExpData>();
		if (this.expDataList.isEmpty()) {
		} else {
			//如果expData是子实验，那么它的父实验和同一父实验下的其他子实验属于它的复合实验
			if(!expData.getTarget().isEmpty()){
				
				for (ExpData eData : this.expDataList) {
					//它的父实验属于它的复合实验
					if(expData.getTarget().equals(eData.getNmrFilePath())){
						expList.add(eData) ; 
					}
					//同一父实验下的其他子实验也属于它的复合实验
					if(!eData.getNmrFilePath().equals(expData.getNmrFilePath())&&eData.getTarget().equals(expData.getTarget())){
						expList.add(eData) ; 
					}
					
				}
				return expList ; 
			}
			//如果expData不是子实验，只需要把它的子实验加入它的复合实验
			for (ExpData eData : this.expDataList) {
				if(eData.getTarget().equals(expData.getNmrFilePath())){
					expList.add(eData) ; 
				}
			}
		}
		return expList;
	}
	
	
	/**
	 * Unlike getCompositeExps, the result always includes expData. In the child branch, expData
	 * matches its own target test; in the parent branch, it is appended after its children. For
	 * parent P with children C1 and C2, asking for C1 gives P, C1, C2 in slot order.
	 */
	public List<ExpData> getCompositeExps2(ExpData expData) {
		List<ExpData> expList = new LinkedList<ExpData>();
		if (this.expDataList.isEmpty()) {
		} else {
			if(!expData.getTarget().isEmpty()){
				
				for (ExpData eData : this.expDataList) {
					//它的父实验以及同一父实验下的实验都属于它的复合实验
					if(expData.getTarget().equals(eData.getNmrFilePath())||eData.getTarget().equals(expData.getTarget())){
						expList.add(eData) ; 
					}
					
				}
				return expList ; 
			}
			//如果expData不是子实验，把它的子实验和它本身加入复合实验
			for (ExpData eData : this.expDataList) {
				if(eData.getTarget().equals(expData.getNmrFilePath())){
					expList.add(eData) ; 
				}
			}
			
			expList.add(expData);
		}
		return expList;
	}
	
	/**
	 * Editable or cancelled experiments are the ones still open to change; the order is the slot's
	 * queue order.
	 */
	public List<ExpData> getEditableExps() {
		List<ExpData> editExps = new LinkedList<ExpData>();

		if (this.expDataList.isEmpty()) {
			return editExps;
		} else {
			for (ExpData expData : this.expDataList) {
				if (expData.getStatus() == IAutomationConstants.EXP_STATUS_EDITABLE  || expData.getStatus() == IAutomationConstants.EXP_STATUS_CANCELLED) {
					editExps.add(expData);
				}
			}
		}
		return editExps;
	}
	public List<ExpData> getEditableExpsOfUser(String user) {
		List<ExpData> editExps = new LinkedList<ExpData>();

		if (this.expDataList.isEmpty()) {
			return editExps;
		} else {
			for (ExpData expData : this.expDataList) {
				if ((expData.getStatus() == IAutomationConstants.EXP_STATUS_EDITABLE  || expData.getStatus() == IAutomationConstants.EXP_STATUS_CANCELLED)&& expData.isBelongToUser(user)) {
					editExps.add(expData);
				}
			}
		}
		return editExps;
	}

	/**
	 * Strict bounds: submitted and done are excluded, so only the states numbered between them
	 * count.
	 */
	public List<ExpData> getRunningExps() {
		List<ExpData> expDatas = new LinkedList<ExpData>();
		for (ExpData expData : expDataList) {
			if (expData.getStatus() > IAutomationConstants.EXP_STATUS_SUBMITTED && expData.getStatus() < IAutomationConstants.EXP_STATUS_DONE ) {
				expDatas.add(expData);
			}
		}
		return expDatas;
	}
	
	/**
	 * Differs from getRunningExps by also counting experiments whose status equals submitted.
	 */
	public boolean hasSubmittedAndQueuedAndRunningExps() {
		for (ExpData expData : expDataList) {
			if (expData.getStatus() >= IAutomationConstants.EXP_STATUS_SUBMITTED && expData.getStatus() < IAutomationConstants.EXP_STATUS_DONE ) {
				return true;
			}
		}
		return false;
	}
}
