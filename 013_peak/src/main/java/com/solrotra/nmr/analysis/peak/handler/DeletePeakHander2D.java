/*
 * Lets the user drag a rectangle over a 2D spectrum to delete every Peak2D whose focus index lies
 * inside it. The constructor activates a CursorTool2D with no cursor lines, takes the target 2D
 * edit part and its DiagData2D model, and registers this object for mouse and property events on
 * the primary figure. A press converts the pointer to a data point and adds a SeekingPeak2DRange
 * child to the model, and drags move its end point. A release clears the range, then removes the
 * peaks inside the start/end rectangle or logs a warning when none match. dispose unregisters the
 * listeners.
 */
package com.solrotra.nmr.analysis.peak.handler;

import com.solrotra.nmr.analysis.peak.model.Peak2D;
import com.solrotra.nmr.analysis.peak.model.SeekingPeak2DRange;
import com.solrotra.nmr.analysis.peak.others.Messages;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.UIStruct;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.figure.DiagFigure2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.others.EditPart2DUtils;
import com.solrotra.nmr.process.diagram2d.tools.CursorTool2D;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditDomain;

public class DeletePeakHander2D implements PropertyChangeListener, MouseMotionListener, MouseListener {
	
	/**
	 * Data-space corners of the selection; each is null when the pointer was outside the data,
	 * which makes the release delete nothing.
	 */
	private PrecisionPoint startIndex;
	private PrecisionPoint endIndex;
	
	private DiagEditPart2D targetEditPart = null;
	private IFigure feedback;
	private DiagData2D dd2D;

	/**
	 * For a non-null editor a target edit part is required here, since its model is read without a
	 * null check.
	 */
	public DeletePeakHander2D(DiagCommonEditor part) {
		if (part != null) {
			EditDomain editDomain = part.getEditDomain();
			if (!(editDomain.getActiveTool() instanceof CursorTool2D)) {
				editDomain.setActiveTool(new CursorTool2D());
			}
			CursorTool2D tool = (CursorTool2D) editDomain.getActiveTool();
			tool.setShowType(UIStruct.Type.No);
			
			targetEditPart = EditPart2DUtils.getTargetDiagEditPart2D(part);
			dd2D = (DiagData2D) targetEditPart.getModel();
			addListeners();
		}
	}

	public void addListeners() {
		if (getTargetEditPart() == null) {
			return;
		}
		
		DiagFigure2D df2D = getTargetEditPart().getPrimaryFigure();
		df2D.addPropertyChangeListener(this);
		df2D.addMouseListener(this);
		df2D.addMouseMotionListener(this);
	}

	public void removeListeners() {
		if (getTargetEditPart() == null) {
			return;
		}
		DiagFigure2D df2D = getTargetEditPart().getPrimaryFigure();
		df2D.removePropertyChangeListener(this);
		df2D.removeMouseListener(this);
		df2D.removeMouseMotionListener(this);
	}

	public void dispose() {
		removeListeners();
	}
	
	public DiagEditPart2D getTargetEditPart() {
		return this.targetEditPart;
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

	// MouseListener
	@Override
	public void mousePressed(MouseEvent me) {
		if (me.button == 1) {
			
			// The point becomes a 1x1 rectangle so it can be translated into feedback-layer
			// coordinates before being offset against the figure's client area.
			Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
			// transform position
			getFeedback().translateToRelative(rect);
			// 通过rect减去dd的起点，获取偏移点
			Rectangle diagBounds = getTargetEditPart().getPrimaryFigure().getClientArea();
			Point offsetPoint = new Point(rect.x - diagBounds.x, rect.y - diagBounds.y);
			// 坐标调整，转化为左下角
			PrecisionPoint indexPoint = dd2D.convertPixelPointToDataPoint(offsetPoint);
			// 调整焦点坐标数据
			PrecisionPoint focus = null;
			// The y index is flipped against the trace count, so with 256 traces a data y of 56
			// becomes 200; a point outside the data leaves focus null.
			if (dd2D.indexIsAvailable(indexPoint.preciseX, indexPoint.preciseY)) {
				focus = new PrecisionPoint(indexPoint.preciseX, DiagDataUtils2D.getTraceNum(dd2D.getDatas()) - indexPoint.preciseY);
			}
			startIndex = focus;
			
			// 生成seekingPeak2DRange数据并添加到dd中
			SeekingPeak2DRange spr = new SeekingPeak2DRange();
			// Start and end both begin at the press point, so the range starts empty and grows
			// during the drag; the range child is added even when focus is null.
			spr.setStartIndex(focus);
			spr.setEndIndex(focus);
			spr.setLayout(dd2D.getLayout());
			dd2D.addChild(spr);
			
			me.consume();
		}
	}

	@Override
	public void mouseReleased(MouseEvent me) {		
		if (me.button != 1) {
			return;
		}
		// The same pixel-to-data conversion as mousePressed, applied to the release point.
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		getFeedback().translateToRelative(rect);
		Rectangle diagBounds = getTargetEditPart().getPrimaryFigure().getClientArea();
		Point offsetPoint = new Point(rect.x - diagBounds.x, rect.y - diagBounds.y);
		PrecisionPoint indexPoint = dd2D.convertPixelPointToDataPoint(offsetPoint);
		PrecisionPoint focus = null;
		if (dd2D.indexIsAvailable(indexPoint.preciseX, indexPoint.preciseY)) {
			focus = new PrecisionPoint(indexPoint.preciseX, DiagDataUtils2D.getTraceNum(dd2D.getDatas()) - indexPoint.preciseY);
		}
		endIndex = focus;
		
		//删除框选区域
		dd2D.clearChildren(SeekingPeak2DRange.class);
		
		//鼠标在数据外部直接返回
		if (endIndex == null || startIndex == null) {
			return;
		} 
		//鼠标在数据内部但未选区域直接返回
		else if (endIndex.equals(startIndex)) {
			return;
		} 
		//鼠标选取了区域有数据
		else {
			// Matches are collected first and removed in one call, so the model's peak list is not
			// changed while it is being iterated.
			if (dd2D != null) {
				List<Peak2D> peaks = dd2D.getChildren(Peak2D.class);
				List<Peak2D> deleted = new ArrayList<Peak2D>();
				for (Peak2D peak : peaks) {
					if (containPeak(peak)) {
						deleted.add(peak);
					}
				}
				if (!deleted.isEmpty()) {
					dd2D.removeChildren(deleted);
				}
				//未选择任何区域，给出提示
				else {
					// A selected area with no peaks inside leaves the model unchanged and logs
					// this warning message.
					String message = Messages.PickPeakUI_message_noSelected;
					NmrDPLog.doubleProWarn(message);
					return;
				}
				
			}
		}				
		
	}
	
	/**
	 * Builds a rectangle from the two corners using their integer coordinates, and the corners are
	 * ordered by Rectangle, so the drag direction does not matter.
	 */
	private boolean containPeak(Peak2D peak) {		
		Rectangle rect = new Rectangle(startIndex, endIndex);
		if (rect.contains(peak.getFocusIndex())) {		
			return true;		
		}		
		return false;		
	}

	@Override
	public void mouseDoubleClicked(MouseEvent me) {
	}

	// MouseMotionListener
	@Override
	public void mouseDragged(MouseEvent me) {		
		// A drag outside the data sets the range end to null.
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		getFeedback().translateToRelative(rect);
		
		Rectangle diagBounds = getTargetEditPart().getPrimaryFigure().getClientArea();
		Point offsetPoint = new Point(rect.x - diagBounds.x, rect.y - diagBounds.y);
		PrecisionPoint indexPoint = dd2D.convertPixelPointToDataPoint(offsetPoint);
		PrecisionPoint focus = null;
		if (dd2D.indexIsAvailable(indexPoint.preciseX, indexPoint.preciseY)) {
			focus = new PrecisionPoint(indexPoint.preciseX, DiagDataUtils2D.getTraceNum(dd2D.getDatas()) - indexPoint.preciseY);
		}
		
		// 更新框选区域的终点
		List<SeekingPeak2DRange> sprlist = dd2D.getChildren(SeekingPeak2DRange.class);
		// Only the first range child is updated; when none exists, for example when no left-button
		// press preceded the drag, nothing changes.
		if (!sprlist.isEmpty()) {
			sprlist.get(0).setEndIndex(focus);
		}
	}

	@Override
	public void mouseEntered(MouseEvent me) {
	}

	@Override
	public void mouseExited(MouseEvent me) {
	}

	@Override
	public void mouseHover(MouseEvent me) {
	}

	@Override
	public void mouseMoved(MouseEvent me) {
	}

	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		
	}

}
