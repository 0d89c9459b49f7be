/*
 * Removes the currently selected peak from the multiplet that holds it when the user left-clicks
 * the spectrum or a peak label. Listeners go on the target's primary figure and on each PeakLabel
 * child. On a press, the first selected diagram peak is matched by data index against each
 * multiplet's peak list. A multiplet holding only that peak is deleted outright through
 * MultipletAnalysisUI. Otherwise the peak and its intensity are removed, the multiplet is
 * re-analysed roughly, its fields are updated, and the peak is removed from the diagram.
 */
package com.solrotra.nmr.analysis.multiplets.handler;

import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.multiplets.others.Messages;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisAlgorithm;
import com.solrotra.nmr.analysis.multiplets.ui.MultipletAnalysisUI;
import com.solrotra.nmr.analysis.peak.figures.PeakLabel;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.UIStruct;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.tool.CursorTool;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.gef.EditDomain;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

/**
 * 从多重峰中删除选中峰
 */
public class DeletePeakFromMultipletHandler implements MouseListener {

	//活动编辑器
	private DiagCommonEditor part = null;
	//target editPart
	private DiagEditPart targetEditPart = null;
	
	private int currentMultipletIndex = 0;
	
	//cursor for deleting a single peak
	private static final Cursor DeleteSinglePeakCursor = new Cursor(Display.getCurrent(),
            ResourcesBuffer.getImageData("com.solrotra.nmr.analysis.multiplets",
                    "/resource/icons/" + "multipletDeleteSingleTool25.png"), 0, 0);
	
	/**
	 * default construction function
	 */
	public DeletePeakFromMultipletHandler(DiagCommonEditor part) {
		//activate editor
		this.part = part;
		if (this.part != null) {
            EditDomain editDomain = this.part.getEditDomain();
            //activate the cursor tool
            editDomain.setActiveTool(new CursorTool());
            CursorTool tool = (CursorTool) editDomain.getActiveTool();
            //set cursor
            tool.setDefaultCursor(DeleteSinglePeakCursor);
            tool.setShowType(UIStruct.Type.Both);
            //get target edit part
            targetEditPart = EditPartUtils.getTargetDiagEditPart(this.part);
            // Listeners are attached only after the target edit part is found; addListeners
            // returns early when there is none.
            addListeners();
		}
	}

	/**
	 * add listeners for target edit part
	 * @see #addListenersToPeakFigure(DiagFigure)
	 */
	public void addListeners(){
		if(getTargetEditPart() == null)
			return;
		DiagFigure df = (DiagFigure)getTargetEditPart().getPrimaryFigure();
		df.addMouseListener(this);
		//增加peakLabel监听
		addListenersToPeakFigure(df);
	}
	
	/**
	 * 遍历并将peaklabel手动增加监听函数
	 * @param df
	 */
	@SuppressWarnings("unchecked")
	public void addListenersToPeakFigure(DiagFigure df){
		if(df == null)
			return;
		// Only PeakLabel figures that are children at registration time receive the listener, so
		// clicks on labels also reach mousePressed.
		List<Figure> figureList = (List<Figure>)df.getChildren();
		for(Figure figure : figureList){
			if(figure instanceof PeakLabel){
				figure.addMouseListener(this);
			}
		}
	}
	
	/**
	 * remove listeners for target edit part
	 * <pre>
	 * 在peakLabel中也要删除相应的监听函数
	 * </pre>
	 */
	@SuppressWarnings("unchecked")
	public void removeListeners(){
		if(getTargetEditPart() == null)
			return;
		DiagFigure df = (DiagFigure)getTargetEditPart().getPrimaryFigure();
		df.removeMouseListener(this);
		// Mirrors addListenersToPeakFigure so every PeakLabel registered earlier is detached
		// again.
		List<Figure> figureList = (List<Figure>)df.getChildren();
		for(Figure figure : figureList){
			if(figure instanceof PeakLabel){
				figure.removeMouseListener(this);
			}
		}
	}
	
	/**
	 * @return the targetEditPart
	 */
	public DiagEditPart getTargetEditPart() {
		return targetEditPart;
	}

	/**
	 * @param targetEditPart the targetEditPart to set
	 */
	public void setTargetEditPart(DiagEditPart targetEditPart) {
		// Listeners move only when the target changes; this handler keeps no feedback layer.
		if(this.targetEditPart == null || !this.targetEditPart.equals(targetEditPart)){
			removeListeners();
			this.targetEditPart = targetEditPart;
			addListeners();
		}
	}

	/**
	 * @return the currentMultipletIndex
	 */
	public int getCurrentMultipletIndex() {
		return currentMultipletIndex;
	}

	/**
	 * @param multipletIndex the currentMultipletIndex to set
	 */
	public void setCurrentMultipletIndex(int multipletIndex) {
		this.currentMultipletIndex = multipletIndex;
	}

	@Override
	public void mousePressed(MouseEvent me) {
		if(me.button != 1)
			return;
		//活动diagData
		DiagData dd = (DiagData)getTargetEditPart().getModel();
		//先获得选中峰，并找出包含此峰的multiplet，然后将类似addPeak逻辑进行删除peak，若只有一个峰则移除此multiplet
		List<Peak> peakList = dd.getChildren(Peak.class);
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		// Missing or empty peak or multiplet lists end the press silently, without a warning.
		if(peakList == null || peakList.isEmpty() || multipletList == null || multipletList.isEmpty()){
			return;
		}
		//查找被选中的峰
		Peak selectedPeak = null;
		// If several peaks are selected, the first in list order is used.
		for(int i = 0; i < peakList.size(); i++){
			Peak _peak = peakList.get(i);
			if(_peak.isSelected()){
				selectedPeak = _peak;
				break;
			}
		}
		if(selectedPeak == null){
			String message = Messages.MultipletAnalysisUI_message_noPeakSelected;
			NmrDPLog.doubleProWarn(message);
			return;
		}
		//找到多重峰
		Multiplet targetMultiplet = null;
		int selectedPeakIndexInMultiplet = 0;//待删除峰在multiplet中的index
		for(Multiplet multiplet : multipletList){
			for(int i = 0; i < multiplet.getPeakList().size(); i++){
				// Peaks are matched by data index rather than by object identity, and the position
				// found is later used to remove the parallel intensity entry.
				if(selectedPeak.getIndex() == multiplet.getPeakList().get(i).getIndex()){
					targetMultiplet = multiplet;
					selectedPeakIndexInMultiplet = i;
					break;
				}
			}
			if(targetMultiplet != null)
				break;
		}
		if(targetMultiplet == null)
			return;
		//取出editor的AnalysisUI
		MultipletAnalysisUI multipletAnalysisUI = (MultipletAnalysisUI)part.getProcessUI();
		//如果只有一个峰，则直接移除此multiplet
		if(targetMultiplet.getPeakList().size() == 1){
			List<Multiplet> deleteMultipletList = new ArrayList<Multiplet>();
			deleteMultipletList.add(targetMultiplet);
			multipletAnalysisUI.deleteMultiplets(deleteMultipletList);
			return;
		}
		//否则，对multiplet重新分析（生成新的multiplet）
		//更新列表数据
		targetMultiplet.getPeakList().remove(selectedPeakIndexInMultiplet);
		// Both lists lose the entry at the same position, keeping them parallel; the int argument
		// selects List.remove by position rather than by value.
		targetMultiplet.getPeakIntensityList().remove(selectedPeakIndexInMultiplet);
		//按粗略分析参数重新定义multiplet
		Multiplet newMultiplet = MultipletAnalysisAlgorithm.defineMultipletByNewPeakListRoughly(dd, targetMultiplet.getPeakList(), targetMultiplet.getPeakIntensityList(),
				multipletAnalysisUI.getmParaSet().getNoiseMultiple(), multipletAnalysisUI.getmParaSet().getPeakDistThresHz());
		//根据新生成的multiplet更新原multiplet信息
		if(targetMultiplet.getIndex() == -1 || targetMultiplet.getIndex() == -2)
			targetMultiplet.setIndex(newMultiplet.getIndex());
		else if(newMultiplet.getIndex() == -1 || newMultiplet.getIndex() == -2)
			targetMultiplet.setIndex(targetMultiplet.getIndex());	//不修改角标
		else{
			// Only when neither the old nor the new multiplet has index -1 or -2 are coupling
			// constants, kind and displacement copied; an old index of -1 or -2 instead takes the
			// new index, and a new index of -1 or -2 leaves the old one as is.
			targetMultiplet.setCouplingConstantList(newMultiplet.getCouplingConstantList());
			targetMultiplet.setKind(newMultiplet.getKind());
			targetMultiplet.setDisplacement(newMultiplet.getDisplacement());
		}
		
		// The peak leaves the diagram only after the multiplet has been updated.
		dd.removeChild(selectedPeak);
	}

	@Override
	public void mouseDoubleClicked(MouseEvent me) {
	}

	@Override
	public void mouseReleased(MouseEvent me) {
	}
	
	/**
	 * 释放handler
	 */
	public void dispose(){
		removeListeners();
	}

}
