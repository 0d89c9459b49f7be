/*
 * Removes, from each 1D diagram in the active editor, the peak at the same list position as the
 * selected peak, then removes that position's fit element in the FitView. calculateEnabled
 * requires a DiagEditorPage, Fitting process state and a PeakEditPart as the first selection. run
 * takes the selected peak's index in its parent diagram, gathers all diagrams through getDiagData
 * and deletes the peak at that index from each one that has enough peaks. Peaks in different
 * diagrams are linked only by their order.
 */
package com.solrotra.nmr.analysis.fitting.action;

import com.solrotra.nmr.analysis.fitting.others.Messages;
import com.solrotra.nmr.analysis.fitting.ui.FitView;
import com.solrotra.nmr.analysis.peak.editparts.PeakEditPart;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;

public class ClearArrayPeaksAction extends DPAbstractAction {
		
	/**
	 * Holds the last gathered DiagData array; if the editor or workspace is missing it is returned
	 * as is, and it stays null until a gathering succeeds.
	 */
	private DiagData[] diagDatas;
	
	public ClearArrayPeaksAction(){
		setId(DP_CLEAR_ARRAY_Peak);
		setActionDefinitionId(DP_CLEAR_ARRAY_Peak);	
		setText(Messages.ClearArrayPeaksAction_deleteArrayPeaksActionName);
	}
	
	@Override
	protected boolean calculateEnabled() {
		if (getWorkbenchPart() == null)
			return false;
		if (!(getWorkbenchPart() instanceof DiagEditorPage))
			return false;
		// Only element 0 of the selection decides enablement, matching run, which uses only that
		// element.
		if (getSelectedObjects().isEmpty())
			return false;
		
		//判断当前工作区状态是否为Fitting
				WorkSpace currWs = NmrDataCenter.getInstance().getActiveWorkSpace();
				// Comparing from the constant side avoids a null receiver, and the explicit null
				// check also disables the action when no state is set.
				if (currWs == null || currWs.getProcessState() == null || !ProcessState.Fitting.equals(currWs.getProcessState())) {
					return false;
				}
				
				//判断当前选中的对象是否为Peak Edit Part
				if (!(getSelectedObjects().get(0) instanceof PeakEditPart)) {
					return false;
				}		

		return true;
	}
	// 获得各图区的DiagData
	private DiagData[] getDiagData(){
		DiagEditorPage part = (DiagEditorPage) getWorkbenchPart();
		WorkSpace workSpace = null;
		SpectrumData spectrum = null;
		if (part == null || part.getWorkSpace() == null)
			return diagDatas;
		workSpace = part.getWorkSpace();
		spectrum = workSpace.getSpectrumData();
		List<DiagData> dds = new ArrayList<>();
		// With no spectrum data no diagrams are collected; run then deletes no peaks but still
		// removes the fit element.
		if(spectrum!=null){
			for (Container dc : part.getDiagContainers()) {
				dds.add((DiagData) ((DiagContainer)dc).getProperty(DPElementType.DiagData1D));
			}
		}
		diagDatas = dds.toArray(new DiagData[0]);
		return diagDatas;
	}
	@Override
	public void run() {
		List list = getSelectedObjects();
		PeakEditPart peakEdit = null;
		Peak selectpeak = null;
		if (list != null && list.size() > 0 && list.get(0) instanceof PeakEditPart) {
			peakEdit = (PeakEditPart)list.get(0);
			selectpeak = (Peak)peakEdit.getModel();
		}
			
		if(peakEdit != null && selectpeak != null){
			DiagEditPart parent = (DiagEditPart)peakEdit.getParent();
			DiagData currDiagData = (DiagData) parent.getModel();
			List<Peak> currPeaks = currDiagData.getChildren(Peak.class);
			// For example, if the selected peak is first in its diagram, the index is 0 and the
			// first peak of every diagram is removed.
			int selectIndex = currPeaks.indexOf(selectpeak);
			if(selectIndex == -1){
				NMRLog.error(Messages.ClearArrayPeaksAction_findPeak);
				return;
			}
				
			//delete
			int blockIndex = 0;
			for (DiagData dd : getDiagData()) {	
				List<Peak> Peaks = dd.getChildren(Peak.class);
				// A diagram holding no more than selectIndex peaks is logged with its block number
				// and skipped. blockIndex is incremented on both paths so it tracks the diagram's
				// position.
				if (Peaks.size() <= selectIndex) {
					NMRLog.info(NLS.bind(Messages.ClearArrayPeaksAction_findPeak1, blockIndex));
					blockIndex ++;
					continue;
				}
				
				Peak PeakDelete = Peaks.get(selectIndex);
				
				dd.removeChild(PeakDelete);
				blockIndex ++;
			}	
			
			//更新fitElment
			FitView fitView = (FitView)DPUtils.getActiveGraphicalEditor().getProcessUI();
			// The process UI is cast to FitView. Its element at selectIndex is removed, so fit
			// elements are expected to be ordered like the peaks.
			fitView.removeFitElement(selectIndex);
			
		}else {
			// Reached when the first selected object is not a PeakEditPart or its model is null.
			NMRLog.error(Messages.ClearArrayPeaksAction_deleteFailed);
		}
	}
	
	public static final String DP_CLEAR_ARRAY_Peak = "com.solrotra.nmr.analysis.fitting.commond.cleararraypeaks";
}
