/*
 * Adds a Peak at the data index under a left click on a 1D spectrum. The constructor makes a
 * CursorTool active with both cursor lines shown, takes the target edit part and registers this
 * object as a mouse listener on its primary DiagFigure. mousePressed translates the click into
 * feedback-layer coordinates, asks the figure for the index at that point and adds a Peak with
 * that index and its x value unless one exists. dispose sets the default tool back to showing both
 * lines when it is a DPPartZoomInTool, then unregisters.
 */
package com.solrotra.nmr.analysis.peak.handler;

import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.ui.util.UIStruct;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.tool.CursorTool;
import com.solrotra.nmr.process.diagram.tool.DPPartZoomInTool;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.Tool;

public class PeakPivotFigHandler implements MouseListener {
	private DiagCommonEditor part;
	private DiagEditPart targetEditPart;
	
	// 图形区域
	private IFigure feedback;
	
	public PeakPivotFigHandler(DiagCommonEditor part) {
		this.part = part;
		if (part != null) {
			EditDomain editDomain = part.getEditDomain();
			if (!(editDomain.getActiveTool() instanceof CursorTool)) {
				editDomain.setActiveTool(new CursorTool());
			}
			CursorTool tool = (CursorTool) editDomain.getActiveTool();
			tool.setShowType(UIStruct.Type.Both);
			
			targetEditPart = EditPartUtils.getTargetDiagEditPart(part);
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
	
	private IFigure getFeedback() {
		if (getTargetEditPart() == null) {
			return null;
		}
		if (feedback == null) {
			feedback = getTargetEditPart().getLayer("Feedback Layer");
		}
		return feedback;
	}
	
	public DiagEditPart getTargetEditPart() {
		return targetEditPart;
	}
	
	/**
	 * Listeners move to a new edit part only when it differs, and the feedback layer is re-read
	 * from it; a null argument would fail at getLayer.
	 */
	public void setTargetEditPart(DiagEditPart targetEditPart) {
		if (this.targetEditPart == null || !(this.targetEditPart.equals(targetEditPart))) {
			removeListeners();
			this.targetEditPart = targetEditPart;
			feedback = getTargetEditPart().getLayer("Feedback Layer");
			addListeners();
		}
	}
	
	@Override
	public void mouseDoubleClicked(MouseEvent me) {
	}

	@Override
	public void mousePressed(MouseEvent me) {
		if (me.button == 1) {
			DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
			DiagData dd = (DiagData) getTargetEditPart().getModel();
			Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
			// transform position
			getFeedback().translateToRelative(rect);
			
			// The cast truncates a fractional index toward zero, so 41.9 gives 41, unlike the
			// rounding used in AreaPickPeakHander.
			int middle = (int) df.getIndexByPoint(rect.getTopLeft());
			
			// A click on an index that already has a peak adds nothing, and the event is not
			// consumed either way.
			if (!contains(dd, middle)) {
				Peak pk = new Peak();
				pk.setIndex(middle);
				float xValue = DiagDataUtils.getXValueByIndex(middle, dd);
				pk.setValue(xValue);
				dd.addChild(pk);
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent me) {
	}
	
	/**
	 * The show type is reset on the default tool, not on the active CursorTool, before the mouse
	 * listener is removed.
	 */
	public void dispose() {
		if (part != null) {
			EditDomain editDomain = part.getEditDomain();
			Tool tool = editDomain.getDefaultTool();
			if (tool instanceof DPPartZoomInTool) {
				DPPartZoomInTool drawTool = (DPPartZoomInTool) editDomain.getDefaultTool();
				drawTool.setShowType(UIStruct.Type.Both);
			}
		}
		
		removeListeners();
	}
	
	/**
	 * Linear scan of the model's peaks for an exact integer index match.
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

}
