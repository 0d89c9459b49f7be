/*
 * Attaches fit peak markers to spectra in pairs, with peak i becoming a child of spectrum i. Both
 * lists are set first; canExecute refuses null or unequal lists, and undo is disabled, so the
 * added children stay once executed.
 */
package com.solrotra.nmr.analysis.editpolicy;

import com.solrotra.nmr.analysis.fitting.model.PeakForFit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.util.List;

import org.eclipse.gef.commands.Command;

/**
 * 
 * 添加一系列峰拟合标志并与相应的谱图建立父子关系
 * 
 *
 */
public class FitPeakCommand extends Command {

	/*-谱图*/
	private List<DiagData> parents;
	/*-峰拟合对象*/
	private List<PeakForFit> peaks;
	
	public void setParent(List<DiagData> parents){
		this.parents = parents;
	}
	
	public void setPeaks(List<PeakForFit> peaks){
		this.peaks = peaks;
	}
	
	@Override
	public void execute() {
		if(parents.size() != peaks.size()){
			NmrDPLog.proLogger().error("The size of DiagDatas and the size of peaks are not equeal!");
		}
		// Children are added in list order, so the caller keeps both lists aligned by spectrum.
		for(int i=0;i<parents.size();i++){
			parents.get(i).addChild(peaks.get(i));
		}
	}

	@Override
	public boolean canExecute() {
		if(parents == null || peaks == null || parents.size() != peaks.size()){
			return false;
		}else{
			return true;
		}
	}
	
	public boolean canUndo(){
		return false;
	}
	
	public void undo(){
		
	}
}
