/*
 * Lets the user drag a rectangle on the target spectrum figure to pick peaks inside it, then
 * curve-fits only the peaks that pick added. Construction keeps an active CursorTool or installs
 * one, finds the target edit part and registers for mouse and motion events on its primary figure.
 * A left press records the start corner, and drags redraw a RectPeakPickingFigure in the feedback
 * layer. A left release records the end corner, orders the corners with sort and calls
 * PickPeakUtil1D.rectPickPeaks. The added peaks then go to
 * MultipletFittingAlgorithm.PeakCurveFitting. dispose detaches the listeners and the figure.
 */
package com.solrotra.nmr.analysis.exponentialfitting.util;

import com.solrotra.nmr.analysis.multiplets.curvefitting.MultipletFittingAlgorithm;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.analysis.peak.others.PickPeakUtil1D;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.ui.figures.RectPeakPickingFigure;
import com.solrotra.nmr.process.common.ui.util.UIStruct;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.tool.CursorTool;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.LayerConstants;

public class RectPickPeakAndFitHandler implements MouseListener,MouseMotionListener {

	private PrecisionPoint startIndex = null;
	private PrecisionPoint endIndex = null;
	private DiagCommonEditor part = null;
	private DiagEditPart targetEditPart = null;
	private IFigure feedback = null;
	private RectPeakPickingFigure figure = null;

	/**
	 * With a null editor nothing is set up and no mouse events arrive.
	 */
	public RectPickPeakAndFitHandler(DiagCommonEditor part) {
		this.part = part;
		if (part != null) {
			EditDomain editDomain = part.getEditDomain();
			// An active CursorTool is kept with its current cursor. Only another tool type is
			// replaced, which the cast below relies on.
			if (!(editDomain.getActiveTool() instanceof CursorTool)) {
				editDomain.setActiveTool(new CursorTool());
			}
			CursorTool tool = (CursorTool) editDomain.getActiveTool();
			tool.setShowType(UIStruct.Type.No);
			startIndex = new PrecisionPoint();
			endIndex = new PrecisionPoint();
			targetEditPart = EditPartUtils.getTargetDiagEditPart(part);
			figure = new RectPeakPickingFigure();
			if (getFeedback() != null) {
				figure.setBounds(getFeedback().getBounds());
			}
			addListeners();
		}
	}

	public void dispose() {
		removeListeners();
		if (getFeedback() == null) {
			return;
		}
		for (Object object : getFeedback().getChildren().toArray()) {
			if (object == figure) {
				getFeedback().remove((IFigure) object);
			}
		}
	}

	/**
	 * Caches the feedback layer on first use; returns null while there is no target part.
	 */
	private IFigure getFeedback() {
		if (getTargetEditPart() == null){
			return null;
		}
		if (feedback == null) {
			feedback = getTargetEditPart().getLayer(LayerConstants.FEEDBACK_LAYER);
		}
		return feedback;
	}
	
	public void addListeners(){
		if(getTargetEditPart() == null) return;
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		df.addMouseListener(this);
		df.addMouseMotionListener(this);
	}
	
	public void removeListeners(){
		if(getTargetEditPart() == null) return;
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		df.removeMouseListener(this);
		df.removeMouseMotionListener(this);
	}

	public DiagEditPart getTargetEditPart() {
		return targetEditPart;
	}

	/**
	 * Moves the listeners to the new part's figure and refreshes the cached layer. An equal part
	 * is left alone, so listeners are never registered twice.
	 */
	public void setTargetEditPart(DiagEditPart f) {
		if (this.targetEditPart == null || !this.targetEditPart.equals(f)) {
			removeListeners();
			this.targetEditPart = f;
			feedback = getTargetEditPart().getLayer(LayerConstants.FEEDBACK_LAYER);
			addListeners();
		}
	}

	public void mouseDragged(MouseEvent me) {
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		getFeedback().translateToRelative(rect);
		updateFeedback(rect.getTopLeft());
	}

	/**
	 * Only the end point is updated; unlike the multiplet handler, no intensity is tracked while
	 * dragging.
	 */
	private void updateFeedback(Point p) {
		removeFeedbackFigure(figure);
		figure.setEndPoint(p);
		addFeedbackFigure(figure);

	}

	private void addFeedbackFigure(IFigure f) {
		if (f == null || getFeedback() == null)
			return;
		getFeedback().add(f);
		Rectangle bd = getFeedback().getBounds();
		f.setBounds(bd);
	}

	private void removeFeedbackFigure(IFigure f) {
		if (f == null || getFeedback() == null)
			return;
		if (f.getParent() == getFeedback())
			getFeedback().remove(f);
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {
	}

	public void mouseHover(MouseEvent me) {
	}

	public void mouseMoved(MouseEvent me) {
	}

	public void mousePressed(MouseEvent me) {
		// Only the left button starts a selection. x is truncated to an int, and preciseY is the
		// figure maximum minus the inverse-transformed y: a maximum of 1000 and a y of 250 give
		// 750.
		if (me.button == 1) {
			DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
			Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
			getFeedback().translateToRelative(rect);
			figure.setStartPoint(rect.getTopLeft());
			
			startIndex.x = (int) df.getCoordinateTf().inverseTransformX(rect.x);
			startIndex.preciseY = df.getMax() - df.getCoordinateTf().inverseTransformY(rect.y);
			PrecisionPoint p = new PrecisionPoint();
			me.consume();
		}
	}

	public void mouseReleased(MouseEvent me) {
		// Cleared on any button release before the button check, so a right-button release also
		// removes the rubber band.
		removeFeedbackFigure(figure);
		if (me.button != 1) {
			return;
		}
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		getFeedback().translateToRelative(rect);
		getTargetEditPart().getWorkSpace().getSpectrumData().getTraces();

		endIndex.x = (int) df.getCoordinateTf().inverseTransformX(rect.x);
		endIndex.preciseY = df.getMax() - df.getCoordinateTf().inverseTransformY(rect.y);

		DiagData dd = (DiagData) getTargetEditPart().getModel();
		// The corners are ordered so the pick receives the lower x and intensity first, whatever
		// the drag direction.
		sort();
		// Peaks present before the pick, used to find which ones it adds.
		List<Peak> oldPeakList = dd.getChildren(Peak.class);
		PickPeakUtil1D.rectPickPeaks(dd, startIndex.x, endIndex.x, (float) startIndex.preciseY,
				(float) endIndex.preciseY);
		List<Peak> peakList = dd.getChildren(Peak.class);
		// only peaks that did not exist before this pick are fitted
		List<Peak> newPeaks = peakList.stream().filter(newPeak -> oldPeakList.stream().noneMatch(oldPeak -> oldPeak.getIndex() == newPeak.getIndex())).collect(Collectors.toList());
		// New peaks are matched by getIndex. With old indices {100, 250} and {100, 180, 250} after
		// the pick, only the peak at 180 is fitted. A new peak at an index already taken counts as
		// old and is not fitted.
		MultipletFittingAlgorithm.PeakCurveFitting(dd,newPeaks);
	}

	/**
	 * Each axis is ordered on its own: start (40, 300) and end (10, 100) become start (10, 100)
	 * and end (40, 300).
	 */
	public void sort() {
		float startX, endX, startY, endY;
		if (startIndex.x > endIndex.x) {
			startX = (float) endIndex.x;
			endX = (float) startIndex.x;
		} else {
			startX = (float) startIndex.x;
			endX = (float) endIndex.x;
		}

		if (startIndex.preciseY > endIndex.preciseY) {
			startY = (float) endIndex.preciseY;
			endY = (float) startIndex.preciseY;
		} else {
			startY = (float) startIndex.preciseY;
			endY = (float) endIndex.preciseY;
		}
		startIndex.setLocation(new PrecisionPoint(startX, startY));
		endIndex.setLocation(new PrecisionPoint(endX, endY));
	}

	public void mouseDoubleClicked(MouseEvent me) {
	}

}
