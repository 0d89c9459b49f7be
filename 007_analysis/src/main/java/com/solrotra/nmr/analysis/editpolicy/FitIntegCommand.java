/*
 * Attaches integration results to spectra in pairs: the integration at index i of its list becomes
 * a child of the spectrum at index i. Both lists are set before execution, canExecute only allows
 * equally long, non-null lists, and the command cannot be undone.
 */
package com.solrotra.nmr.analysis.editpolicy;

import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.util.List;

import org.eclipse.gef.commands.Command;

/**
 * 
 * 添加一系列积分图像并与相应的谱图建立父子关系
 * 
 *
 */
public class FitIntegCommand extends Command {

	/*-谱图*/
	private List<DiagData> parents;
	/*-积分对象*/
	private List<Integration> integrations;
	
	public void setParent(List<DiagData> parents){
		this.parents = parents;
	}
	
	public void setIntegrations(List<Integration> integrations){
		this.integrations = integrations;
	}
	
	@Override
	public void execute() {
		if(parents.size() != integrations.size()){
			NmrDPLog.proLogger().error("The size of DiagDatas and the size of Integrations are not equeal!");
		}
		for(int i=0;i<parents.size();i++){
			parents.get(i).addChild(integrations.get(i));
		}
	}

	@Override
	public boolean canExecute() {
		// Both lists must be set and paired one to one; a null list or a length mismatch keeps the
		// command stack from calling execute.
		if(parents == null || integrations == null ||parents.size() != integrations.size() ){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Adding the children is one-way here: the stack treats this command as not undoable, so this
	 * empty undo is not reached through it.
	 */
	public boolean canUndo(){
		return false;
	}
	
	public void undo(){
		
	}
}
