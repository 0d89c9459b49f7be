/*
 * Turns a left click on the spectrum into a new peak inside an existing multiplet. The constructor
 * installs a CursorTool with the add-peak cursor and registers this listener on the target edit
 * part's primary figure. setTargetEditPart moves that registration and refreshes the cached
 * feedback layer, and dispose removes it. Each press maps the click to a data-point index and
 * ignores indices that already hold a peak. It inserts the peak and its trace intensity, in order,
 * into the multiplet whose range covers the index, re-derives that multiplet and rebuilds the
 * diagram's peak children.
 */
package com.solrotra.nmr.analysis.exponentialfitting.util;

import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.multiplets.others.Messages;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisAlgorithm;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisParameterSet;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.UIStruct;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.tool.CursorTool;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.LayerConstants;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public class AddMultipletPeakHandler implements MouseListener{
	private DiagCommonEditor part = null;
	private DiagEditPart targetEditPart = null;
	private IFigure feedback = null;
	private int currentMultipletIndex = 0;//当前操作的是第几个multiplet
	private MultipletAnalysisParameterSet mParamSet = null;

	/**
	 * Built once when the class loads, against the display of the loading thread
	 * (Display.getCurrent() is null off a UI thread); the hotspot is the image's top-left corner.
	 */
	private static final Cursor AddSinglePeakCursor = new Cursor(Display
			.getCurrent(),
			ResourcesBuffer.getImageData("com.solrotra.nmr.analysis.exponentialfitting",
					"/resource/icons/multipletAddSingleTool25.png"), 0, 0);

	public AddMultipletPeakHandler(DiagCommonEditor part, MultipletAnalysisParameterSet mParamSet) {
		this.part = part;
		this.mParamSet = mParamSet;
		if (part != null) {
			EditDomain editDomain = part.getEditDomain();
			editDomain.setActiveTool(new CursorTool());
			CursorTool tool = (CursorTool) editDomain.getActiveTool();
			tool.setShowType(UIStruct.Type.Both);
			tool.setDefaultCursor(AddSinglePeakCursor);
			// Listeners are attached only when a target edit part is found here; with a null part
			// nothing is registered and targetEditPart stays null.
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
	}

	public void removeListeners() {
		if (getTargetEditPart() == null) {
			return;
		}

		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		df.removeMouseListener(this);
	}

	public DiagEditPart getTargetEditPart() {
		return targetEditPart;
	}

	public void setTargetEditPart(DiagEditPart targetEditPart) {
		// Passing the current edit part again does nothing; otherwise the listener leaves the old
		// figure before joining the new one, and the feedback layer is refetched because it
		// belongs to the edit part.
		if (this.targetEditPart == null
				|| !this.targetEditPart.equals(targetEditPart)) {
			removeListeners();
			this.targetEditPart = targetEditPart;
			this.feedback = getTargetEditPart().getLayer(LayerConstants.FEEDBACK_LAYER);
			addListeners();
		}
	}

	private IFigure getFeedback() {
		if (getTargetEditPart() == null) {
			return null;
		} else {
			if (feedback == null) {
				feedback = getTargetEditPart().getLayer(LayerConstants.FEEDBACK_LAYER);
			}
		}

		return feedback;
	}

	public int getCurrentMultipletIndex() {
		return currentMultipletIndex;
	}

	public void setCurrentMultipletIndex(int multipletIndex) {
		this.currentMultipletIndex = multipletIndex;
	}

	/**
	 * Linear scan of the diagram's peaks by data-point index; this is what stops a second click on
	 * the same point from adding a duplicate.
	 */
	private boolean contains(DiagData diagData, int index) {
		List<Peak> peaks = diagData.getChildren(Peak.class);

		for (Peak peak : peaks) {
			if (peak.getIndex() == index) {
				return true;
			}
		}
		return false;
	}

	public void dispose() {
		removeListeners();
	}

	public void mousePressed(MouseEvent me) {
		if (me.button != 1) {
			return;
		}
		
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		DiagData dd = (DiagData) getTargetEditPart().getModel();

		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		// The click arrives in absolute coordinates, so a 1×1 rectangle is translated through the
		// feedback layer before the figure maps it to an index; the cast truncates any fractional
		// index.
		getFeedback().translateToRelative(rect);
		// 当前光标所指位置对应的数据点index
		int index = (int) df.getIndexByPoint(rect.getTopLeft());
		
		// 判断当前点是否已经在peak list中
		if (contains(dd, index)) {
			return;
		}
		
		Peak newPeak = new Peak();
		newPeak.setIndex(index);
		float xValue = DiagDataUtils.getXValueByIndex(index, dd);
		newPeak.setValue(xValue);
		
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		if(multipletList == null || multipletList.isEmpty()){
			NmrDPLog.doubleProWarn(Messages.MultipletAnalysisUI_message_noMultiplets);
			return;
		}
		
		//查找定位当前选中的peak属于哪个子峰组, 每个峰组都有range范围，判断该峰对应的index属于哪个range即可
		Multiplet targetMultiplet = null;
		for(Multiplet multiplet : multipletList){
			// Multiplets with index -1 or -2 are skipped; the first other multiplet whose
			// inclusive range holds the index wins, e.g. index 120 in a range of 100 to 150.
			if(multiplet.getIndex() == -1 || multiplet.getIndex() == -2) continue;
			int rangeLeft = multiplet.getRangeLeftX();
			int rangeRight = multiplet.getRangeRightX();
			int peakIndex = newPeak.getIndex();
			if(peakIndex >= rangeLeft && peakIndex <= rangeRight){
				targetMultiplet = multiplet;
				break;
			}
		}
		if(targetMultiplet == null){
			//当前区域下无合适的multiplet
			NmrDPLog.doubleProWarn(Messages.MultipletAnalysisUI_message_noMultipletInCurrentArea);
			return;
		}
		
		//计算新添加峰对应的强度
		int newPeakIndex = newPeak.getIndex();
		// The intensity is the raw trace value at the clicked index, taken from the real or
		// imaginary part according to dd.isReal().
		float[] rawData = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();
		float newPeakIntens = rawData[newPeakIndex];
		
		//插入新的peak以及其强度
		targetMultiplet.getPeakList().add(newPeak);
		Collections.sort(targetMultiplet.getPeakList());	//将这些peak从左至右进行排序
		// Sorting first and inserting the intensity at the peak's new position keeps the two lists
		// parallel: with peaks at 100 and 140, a click at 120 lands at position 1 and its
		// intensity goes to position 1.
		int newPeakIndexInList = targetMultiplet.getPeakList().indexOf(newPeak);	//新添加峰在列表中的index
		targetMultiplet.getPeakIntensityList().add(newPeakIndexInList, newPeakIntens);
		
		//重新计算峰组
		Multiplet newMultiplet = MultipletAnalysisAlgorithm.defineMultipletByNewPeakListRoughly(
							dd, targetMultiplet.getPeakList(), targetMultiplet.getPeakIntensityList(),
							mParamSet.getNoiseMultiple(), mParamSet.getPeakDistThresHz());
		// Here the peak and intensity stay in the multiplet, but the diagram's peak children are
		// not rebuilt.
		if(newMultiplet == null){
			return;
		}
		
		//将新计算出的峰组的参数赋值给原峰组
		int newMultipletIndex = newMultiplet.getIndex();
		// The original multiplet keeps its peaks and identity and takes over coupling constants,
		// kind and displacement unless the new index is -1 or -2.
		if (newMultipletIndex != -1 && newMultipletIndex != -2) {
			targetMultiplet.setCouplingConstantList(newMultiplet.getCouplingConstantList());
			targetMultiplet.setKind(newMultiplet.getKind());
			targetMultiplet.setDisplacement(newMultiplet.getDisplacement());
		}
		
		//将现有的添加的峰放入peak列表
		List<Peak> peakList = dd.getChildren(Peak.class);
		// The diagram's peaks are replaced by the earlier ones plus the new peak, sorted.
		dd.clearChildren(Peak.class);
		peakList.add(newPeak);
		Collections.sort(peakList);
		dd.addChildren(peakList);
	}

	public void mouseReleased(MouseEvent me) {
	}

	public void mouseDoubleClicked(MouseEvent me) {
	}

}
