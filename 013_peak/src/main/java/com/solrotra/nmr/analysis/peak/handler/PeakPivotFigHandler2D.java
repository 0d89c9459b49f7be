/*
 * Draws a green vertical pivot line that follows the pointer over a 2D spectrum and adds a Peak2D
 * where the user left-clicks. The constructor makes sure a CursorTool2D is active, finds the
 * target 2D edit part and registers this object on its primary figure for property, mouse and
 * motion events. Pointer moves place the line on the feedback layer, leaving the figure hides it,
 * and a "Coordinate_Change" property event redraws it at the last pointer x. dispose and reset
 * detach the listeners and take the line off the layer.
 */
package com.solrotra.nmr.analysis.peak.handler;

import com.solrotra.nmr.analysis.peak.model.Peak2D;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.ui.figures.PivotLineFigure;
import com.solrotra.nmr.process.common.ui.util.UIStruct;
import com.solrotra.nmr.process.diagram.tool.DPPartZoomInTool;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.figure.DiagFigure2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.others.EditPart2DUtils;
import com.solrotra.nmr.process.diagram2d.tools.CursorTool2D;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditDomain;

public class PeakPivotFigHandler2D implements PropertyChangeListener,
		MouseMotionListener, MouseListener {
	/**
	 * Editor whose edit domain has its tools adjusted in the constructor and in dispose.
	 */
	private DiagCommonEditor part;
	private DiagEditPart2D targetEditPart;
	private PivotLineFigure pivotFigure;
	/**
	 * Feedback layer of the current target, fetched lazily by getFeedback and replaced when the
	 * target changes.
	 */
	private IFigure feedback;
	/**
	 * Last pointer x in feedback-layer coordinates, kept so propertyChange can redraw the line
	 * where it was.
	 */
	private int pixelX = 0;
	@SuppressWarnings("unused")
	private int peak;
	private boolean showPivot = false;

	public boolean isShowPivot() {
		return showPivot;
	}

	public void setShowPivot(boolean showPivot) {
		this.showPivot = showPivot;
	}

	/**
	 * With a null part nothing is registered and no target is set, so the null-target guards in
	 * the other methods return early.
	 */
	public PeakPivotFigHandler2D(DiagCommonEditor part) {
		super();
		this.part = part;
		if (part != null) {
			EditDomain editDomain = part.getEditDomain();
			// Installs a CursorTool2D when another tool is active, so the cast below cannot fail.
			if (!(editDomain.getActiveTool() instanceof CursorTool2D)) {
				editDomain.setActiveTool(new CursorTool2D());
			}
			CursorTool2D tool = (CursorTool2D) editDomain.getActiveTool();
			tool.setShowType(UIStruct.Type.Both);
			targetEditPart = EditPart2DUtils.getTargetDiagEditPart2D(part);
			addListeners();
		}
	}

	/**
	 * Does nothing without a target; setTargetEditPart calls reset first, so the listeners move
	 * from the old figure to the new one.
	 */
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

	/**
	 * Only a false flag has an effect, and it hides the line; true leaves it as it is.
	 */
	public void showPivotLine(boolean flag) {
		if (getTargetEditPart() == null) {
			return;
		}
		if (!flag) {
			removeFeedbackFigure(getPivotLineFigure());
		}
	}

	/**
	 * The parent check skips figures that are not currently children of the feedback layer.
	 */
	private void removeFeedbackFigure(IFigure figure) {
		if (figure != null && getFeedback() != null
				&& figure.getParent() == getFeedback()) {
			getFeedback().remove(figure);
		}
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

	/**
	 * Creates the figure once and, on every call, copies the layer bounds into it so the line
	 * spans the current layer; a target must be set because the feedback layer is read.
	 */
	private PivotLineFigure getPivotLineFigure() {
		if (pivotFigure == null) {
			pivotFigure = new PivotLineFigure(ColorConstants.green);
		}
		pivotFigure.setBounds(getFeedback().getBounds().getCopy());
		return pivotFigure;
	}

	public DiagEditPart2D getTargetEditPart() {
		return targetEditPart;
	}

	/**
	 * An equal target changes nothing; a new one must be non-null, since its feedback layer is
	 * fetched at once after reset detaches the old one.
	 */
	public void setTargetEditPart(DiagEditPart2D targetEditPart) {
		if (this.targetEditPart == null
				|| !this.targetEditPart.equals(targetEditPart)) {
			reset();
			this.targetEditPart = targetEditPart;
			feedback = getTargetEditPart().getLayer("Feedback Layer");
			addListeners();
		}
	}

	
	@Override
	public void mouseDragged(MouseEvent me) {
	}

	/**
	 * @see org.eclipse.draw2d.MouseMotionListener#mouseEntered(org.eclipse.draw2d.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent me) {
	}

	/**
	 * @see org.eclipse.draw2d.MouseMotionListener#mouseExited(org.eclipse.draw2d.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent me) {
		// Hides the line when the pointer leaves the spectrum figure.
		removeFeedbackFigure(getPivotLineFigure());
	}

	
	@Override
	public void mouseHover(MouseEvent me) {
	}

	/**
	 * @see org.eclipse.draw2d.MouseMotionListener#mouseMoved(org.eclipse.draw2d.MouseEvent)
	 */
	@Override
	public void mouseMoved(MouseEvent me) {
		// Removes the line, moves it to the new x and adds it again, so the layer holds at most
		// this one copy.
		removeFeedbackFigure(getPivotLineFigure());
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		getFeedback().translateToRelative(rect);
		pixelX = rect.x;
		getPivotLineFigure().setX(pixelX);
		addFeedbackFigure(getPivotLineFigure());
	}

	private void addFeedbackFigure(IFigure figure) {
		if (figure != null && getFeedback() != null) {
			getFeedback().add(figure);
		}
	}

	/**
	 * @see org.eclipse.draw2d.MouseListener#mousePressed(org.eclipse.draw2d.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent me) {
		// Only the left button picks a peak.
		if (me.button == 1) {
			removeFeedbackFigure(getPivotLineFigure());
			DiagData2D dd2D = (DiagData2D) getTargetEditPart().getModel();
			Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
			getFeedback().translateToRelative(rect);
			PrecisionPoint focus = null;
			addFeedbackFigure(getPivotLineFigure());
			// diag 边界
			Rectangle diagBounds = getTargetEditPart().getPrimaryFigure()
					.getClientArea();
			 // The click is made relative to the client area's origin before it is converted to a
			 // data index.
			 PrecisionPoint indexPoint=
					 dd2D.convertPixelPointToDataPoint(
							 new Point(rect.x - diagBounds.x, rect.y- diagBounds.y
									 ));
			
			// A click outside the data range leaves focus null, so no peak is added.
			if (dd2D.indexIsAvailable(indexPoint.preciseX, indexPoint.preciseY)) {
				// The y index is counted from the opposite edge; with 256 traces an index y of 56
				// gives a focus y of 200.
				focus = new PrecisionPoint(indexPoint.preciseX, DiagDataUtils2D
						.getTraceNum(dd2D.getDatas())- indexPoint.preciseY);
			}
			
			//focus为焦点
			if (focus != null && !contains(dd2D, focus)) {
				//新建peak2D
				Peak2D peak2d = new Peak2D();
				peak2d.setFocusIndex(focus);
				// The x value in ppm uses the base frequency, reference frequency and stride of
				// the first axis.
				float ppmX = 
						DiagDataUtils2D.getValueByIndex(focus.preciseX,
								dd2D.getFrqb(), dd2D.getRefFrq(),
								dd2D.getStride(),
								SpecXUnit.ppm.toString());
				// The y value uses the same base frequency but the second reference frequency and
				// stride.
				float ppmY = 
						DiagDataUtils2D.getValueByIndex(focus.preciseY,
								dd2D.getFrqb(), dd2D.getRefFrq1(),
								dd2D.getStride1(),
								SpecXUnit.ppm.toString());

				
				peak2d.setValue(new PrecisionPoint(ppmX, ppmY));
				peak2d.setLayout(dd2D.getLayout());
				// Adding the peak as a child of the diagram model is how it is stored; contains
				// reads these children back.
				dd2D.addChild(peak2d);
			}
		}
	}

	/**
	 * Linear scan over the Peak2D children; a peak counts as a duplicate only when its focus index
	 * is equal to the given one.
	 */
	private boolean contains(DiagData2D diagData2d,
			PrecisionPoint focus){
		List<Peak2D> peaks=diagData2d.getChildren(Peak2D.class);
		for(Peak2D peak2d:peaks){
			if(peak2d.getFocusIndex().equals(focus)){
				return true;
			}
		}
		return false;
	}
	/**
	 * @see org.eclipse.draw2d.MouseListener#mouseReleased(org.eclipse.draw2d.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent me) {
	}

	/**
	 * @see org.eclipse.draw2d.MouseListener#mouseDoubleClicked(org.eclipse.draw2d.MouseEvent)
	 */
	@Override
	public void mouseDoubleClicked(MouseEvent me) {
	}

	/**
	 * Sets the show type of the default zoom tool, when it is one, back to Both, then detaches
	 * through reset.
	 */
	public void dispose() {
		if (part != null) {
			EditDomain editDomain = part.getEditDomain();
			if (editDomain.getDefaultTool() instanceof DPPartZoomInTool) {
				DPPartZoomInTool tool = (DPPartZoomInTool) editDomain
						.getDefaultTool();
				tool.setShowType(UIStruct.Type.Both);
			}
		}
		reset();
	}

	private void reset() {
		if (getTargetEditPart() == null) {
			return;
		}
		removeListeners();
		showPivotLine(false);
		// Loops over an array copy so that children can be removed from the layer while it runs.
		for (Object figure : getFeedback().getChildren().toArray()) {
			if (figure == pivotFigure) {
				getFeedback().remove((IFigure) figure);
			}
		}

	}

	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// After a coordinate change the line is rebuilt at the stored x, picking up fresh bounds
		// from getPivotLineFigure.
		if (evt.getPropertyName().equals("Coordinate_Change")) {
			removeFeedbackFigure(getPivotLineFigure());
			getPivotLineFigure().setX(pixelX);
			addFeedbackFigure(getPivotLineFigure());
		}
	}
}
