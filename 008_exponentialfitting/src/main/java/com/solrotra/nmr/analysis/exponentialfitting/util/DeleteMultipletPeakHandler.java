/*
 * Deletes the selected peak from the multiplet that contains it. The constructor installs a
 * CursorTool with the delete cursor and registers this listener on the target edit part's primary
 * figure and on its PeakLabel children, so presses on either reach mousePressed. On a left press
 * the first selected peak is located and matched to a multiplet by data-point index. A multiplet
 * left with no other peak is deleted whole. Otherwise the peak and its intensity are removed, the
 * multiplet is re-derived, and the peak leaves the diagram.
 */
package com.solrotra.nmr.analysis.exponentialfitting.util;

import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.multiplets.others.Messages;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisAlgorithm;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisParameterSet;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisUtil1D;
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

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.gef.EditDomain;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public class DeleteMultipletPeakHandler implements MouseListener{
	private DiagCommonEditor part = null;
	private DiagEditPart targetEditPart = null;
	private int currentMultipletIndex = 0;
	private MultipletAnalysisParameterSet mParamSet = null;

	private static final Cursor DeleteSinglePeakCursor = new Cursor(Display
			.getCurrent(),
			ResourcesBuffer.getImageData("com.solrotra.nmr.analysis.exponentialfitting",
					"/resource/icons/multipletDeleteSingleTool25.png"), 0, 0);
	public DeleteMultipletPeakHandler(DiagCommonEditor part, MultipletAnalysisParameterSet mParamSet) {
		this.part = part;
		this.mParamSet = mParamSet;
		if (part != null) {
			EditDomain editDomain = part.getEditDomain();
			editDomain.setActiveTool(new CursorTool());
			CursorTool tool = (CursorTool) editDomain.getActiveTool();
			tool.setDefaultCursor(DeleteSinglePeakCursor);
			tool.setShowType(UIStruct.Type.Both);
			targetEditPart = EditPartUtils
					.getTargetDiagEditPart(part);

			addListeners();
		}
	}

	public void addListeners() {
		if (getTargetEditPart() == null) {
			return;
		}

		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		df.addMouseListener(this);
		
		addListenersToPeakFigure(df);
	}

	/**
	 * Only PeakLabel children present when this runs receive the listener.
	 */
	public void addListenersToPeakFigure(DiagFigure df) {
		if (df == null) {
			return;
		}

		List<? extends IFigure> figureList = df.getChildren();

		for (IFigure figure : figureList) {
			if (figure instanceof PeakLabel) {
				figure.addMouseListener(this);
			}
		}
	}

	public void removeListeners() {
		if (getTargetEditPart() == null) {
			return;
		}

		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		df.removeMouseListener(this);

		List<? extends IFigure> figureList = df.getChildren();
		for (IFigure figure : figureList) {
			if (figure instanceof PeakLabel) {
				figure.removeMouseListener(this);
			}
		}
	}

	public DiagEditPart getTargetEditPart() {
		return targetEditPart;
	}

	public void setTargetEditPart(DiagEditPart targetEditPart) {
		// Passing the current edit part again does nothing; otherwise both the figure and its
		// labels are detached before the swap.
		if (this.targetEditPart == null
				|| !this.targetEditPart.equals(targetEditPart)) {
			removeListeners();
			this.targetEditPart = targetEditPart;
			addListeners();
		}
	}

	public int getCurrentMultipletIndex() {
		return currentMultipletIndex;
	}

	public void setCurrentMultipletIndex(int multipletIndex) {
		this.currentMultipletIndex = multipletIndex;
	}

	public void dispose() {
		removeListeners();
	}
	
	public void mousePressed(MouseEvent me) {
		if (me.button != 1) {
			return;
		}
		
		DiagData dd = (DiagData) getTargetEditPart().getModel();
		List<Peak> peakList = dd.getChildren(Peak.class);
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		// Without peaks or multiplets the press is ignored silently.
		if(peakList == null || peakList.isEmpty() || multipletList == null || multipletList.isEmpty()){
			return;
		}
				
		//查找处于选中状态的peak
		Peak selectedPeak = null;
		// Only the first selected peak in list order is deleted; any other selected peaks stay.
		for(int i = 0; i< peakList.size(); i++){
			if(peakList.get(i).isSelected()){
				selectedPeak = peakList.get(i);
				break;
			}
		}
		if(selectedPeak == null){
			String message = Messages.MultipletAnalysisUI_message_noPeakSelected;
			NmrDPLog.doubleProWarn(message);
			return;
		}
		
		//查找当前要删除的峰属于哪个峰组
		Multiplet targetMultiplet = null;
		int selectedPeakIndexInMultiplet = 0;	//被选中的峰在峰组中的index
		// Peaks are matched by data-point index, not by object; the position inside the
		// multiplet's list is kept for the parallel removal below, and if no multiplet holds the
		// index nothing happens.
		for(Multiplet multiplet : multipletList){
			for(int i = 0; i < multiplet.getPeakList().size(); i++){
				if(selectedPeak.getIndex() == multiplet.getPeakList().get(i).getIndex()){
					targetMultiplet = multiplet;
					selectedPeakIndexInMultiplet = i;
					break;
				}
			}
			if(targetMultiplet != null)
				break;
		}
		if(targetMultiplet == null) return;
		
		//如果所选的峰所在的峰组，只有一个峰，那么直接删除该峰组
		if(targetMultiplet.getPeakList().size() == 1){
			List<Multiplet> deleteMultipletList = new ArrayList<Multiplet>();
			deleteMultipletList.add(targetMultiplet);
			MultipletAnalysisUtil1D.deleteMultiplets(dd, deleteMultipletList);
			return;
		}
		
		//删除指定的峰
		targetMultiplet.getPeakList().remove(selectedPeakIndexInMultiplet);
		targetMultiplet.getPeakIntensityList().remove(selectedPeakIndexInMultiplet);
		
		//重新计算峰组
		Multiplet newMultiplet = MultipletAnalysisAlgorithm.defineMultipletByNewPeakListRoughly(
							dd, targetMultiplet.getPeakList(), targetMultiplet.getPeakIntensityList(),
							mParamSet.getNoiseMultiple(), mParamSet.getPeakDistThresHz());
		//将新计算出的峰组的参数赋值给原峰组
		if (newMultiplet == null) {
			// Keep the old multiplet parameters when they cannot be re-derived.
		} else if (targetMultiplet.getIndex() == -1 || targetMultiplet.getIndex() == -2) {
			// An old multiplet marked -1 or -2 only takes the new index and keeps its other
			// values.
			targetMultiplet.setIndex(newMultiplet.getIndex());
		} else if(newMultiplet.getIndex() == -1 || newMultiplet.getIndex() == -2){
			// Setting the index to its own value leaves the old multiplet unchanged when the new
			// one is marked -1 or -2.
			targetMultiplet.setIndex(targetMultiplet.getIndex());	//保留旧峰组
		}
		else{
			// When both indices are ordinary, coupling constants, kind and displacement are copied
			// onto the original object.
			targetMultiplet.setCouplingConstantList(newMultiplet.getCouplingConstantList());
			targetMultiplet.setKind(newMultiplet.getKind());
			targetMultiplet.setDisplacement(newMultiplet.getDisplacement());
		}
		
		//删除指定的peak
		dd.removeChild(selectedPeak);
	}
	public void mouseReleased(MouseEvent me) {
	}

	public void mouseDoubleClicked(MouseEvent me) {
	}

}
