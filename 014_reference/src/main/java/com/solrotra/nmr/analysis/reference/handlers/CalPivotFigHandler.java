package com.solrotra.nmr.analysis.reference.handlers;

import com.solrotra.nmr.process.common.editor.editparts.DiagCommonEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.ui.figures.PivotLineFigure;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Draws a green vertical pivot line on the feedback layer of a 1D diagram edit part. The line
 * follows the stored ppm value whenever the figure reports a coordinate change.
 */
public class CalPivotFigHandler implements PropertyChangeListener, IPivotFigureHandler {

	/** The target edit part. */
	private DiagEditPart targetEditPart;

	private PivotLineFigure pivotFigure;

	/** The feedback. */
	private IFigure feedback;

	/**
	 * The pivot position in ppm. It is converted to the diagram's current x unit every time the
	 * line is placed.
	 */
	private float pivotValue;

	private boolean isPickPeak = true;

	public final static String CURSOR_VALUE = "Cursor_Value"; //$NON-NLS-1$

	/**
	 * Registration on the primary figure happens at once. A null part skips it.
	 */
	public CalPivotFigHandler(DiagEditPart targetEditPart) {
		this.targetEditPart = targetEditPart;

		pivotFigure = new PivotLineFigure(ColorConstants.green);
		addListeners();
	}

	/**
	 * @return the isPickPeak
	 */
	public boolean isPickPeak() {
		return isPickPeak;
	}

	@Override
	public void setPickPeak(boolean isPickPeak) {
		this.isPickPeak = isPickPeak;
	}

	/**
	 * Add Listener for the targetEditPart's figures for future feedback
	 * updating.
	 */
	public void addListeners() {
		if (getTargetEditPart() == null) {
			return;
		}
		// The primary figure must be a DiagFigure, or the cast throws ClassCastException.
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		df.addPropertyChangeListener(this);
	}

	/**
	 * Remove Listener for the targetEditPart's figures.
	 */
	public void removeListeners() {
		if (getTargetEditPart() == null) {
			return;
		}
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		df.removePropertyChangeListener(this);
	}

	/**
	 * Update the feedback: set the line's position, and add the line to the
	 * Feedback layer.
	 */
	public void updateFeedback() {
		if (getTargetEditPart() instanceof DiagEditPart) {
			DiagData diagData = (DiagData) getTargetEditPart().getModel();
			DiagFigure diagFigure = (DiagFigure) getTargetEditPart().getPrimaryFigure();
			// The value is stored in ppm, so it is converted to the diagram's x unit before being
			// mapped to a pixel.
			float xvalue = DiagDataUtils.getXValue(diagData, pivotValue, SpecXUnit.ppm.toString(), diagData
					.getxUnit());
			int relativeX = DiagDataUtils.getXPixelByXValue(diagData, diagFigure.getBounds(), xvalue);
			updateFeedback1D(relativeX);
		}
	}

	/**
	 * Update the 1D feedback.
	 * 
	 * @param x
	 *            the relative pixel for x coordinate
	 */
	private void updateFeedback1D(int x) {
		// addFeedbackFigure skips a figure whose class is already on the layer. The line is
		// therefore removed first and then re-added with fresh bounds.
		removeFeedbackFigure(pivotFigure);
		pivotFigure.setX(x);
		addFeedbackFigure(pivotFigure);
	}

	public float getValue() {
		return this.pivotValue;
	}

	/**
	 * This does the same as updateFeedback but stores the value first. There is no type check, so
	 * the target edit part must be set.
	 */
	public void setValueToFigure(float value) {
		this.pivotValue = value;
		DiagData diagData = (DiagData) getTargetEditPart().getModel();
		DiagFigure diagFigure = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		float xValue = DiagDataUtils.getXValue(diagData, pivotValue, SpecXUnit.ppm.toString(), diagData
				.getxUnit());
		int relativeX = DiagDataUtils.getXPixelByXValue(diagData, diagFigure.getBounds(), xValue);
		updateFeedback1D(relativeX);
	}

	private IFigure getFeedback() {
		// The layer is fetched lazily and given an XYLayout, so the constraint set in
		// addFeedbackFigure takes effect.
		if (feedback == null && getTargetEditPart() != null) {
			feedback = getTargetEditPart().getLayer("Feedback Layer");
			feedback.setLayoutManager(new XYLayout());
		}
		return feedback;
	}

	/**
	 * Add the feedback figure, unless a figure of the same class is already
	 * on the feedback layer.
	 * 
	 * @param figure
	 *            the figure {@link IFigure}
	 */
	private void addFeedbackFigure(IFigure figure) {
		if (figure == null || getFeedback() == null) {
			return;
		}

		IFigure feedback = getFeedback();
		List children = feedback.getChildren();
		for (Iterator iterator = children.iterator(); iterator.hasNext();) {
			Object child = iterator.next();
			// This compares classes, not identity. Any figure of exactly this class already on the
			// layer blocks the add.
			if (child.getClass() == figure.getClass()) {
				return;
			}
		}
		feedback.add(figure);
		Rectangle bounds = feedback.getBounds();
		// The figure spans the whole layer, and the line's own x decides where it is drawn.
		figure.setBounds(bounds.getCopy());
		feedback.setConstraint(figure, new Rectangle(0, 0, bounds.width, bounds.height));
	}

	/**
	 * Remove the feedback figure.
	 * 
	 * @param figure
	 *            the figure {@link IFigure}
	 */
	private void removeFeedbackFigure(IFigure figure) {
		if (figure == null || getFeedback() == null) {
			return;
		}
		if (figure.getParent() == getFeedback()) {
			getFeedback().remove(figure);
		}
	}

	/**
	 * Gets the target edit part.
	 * 
	 * @return the target edit part {@link DiagEditPart}
	 */
	public DiagCommonEditPart getTargetEditPart() {
		return targetEditPart;
	}

	/**
	 * Sets the target edit part.
	 * 
	 * @param targetEditPart
	 *            the new target edit part
	 */
	public void setTargetEditPart(DiagCommonEditPart targetEditPart) {
		// An equal part leaves everything as it is. A different part first has the listener and
		// line detached from the old part.
		if (this.targetEditPart == null || !(this.targetEditPart.equals(targetEditPart))) {
			removeListeners();
			removeFeedbackFigure(pivotFigure);
			// A part that is not a DiagEditPart throws ClassCastException here.
			this.targetEditPart = (DiagEditPart) targetEditPart;
			// The layer is taken directly here, so the XYLayout setup in getFeedback does not run
			// for it.
			feedback = targetEditPart.getLayer("Feedback Layer");
			addListeners();
		}
	}

	@Override
	public void dispose() {
		removeListeners();
		removeFeedbackFigure(pivotFigure);

		// Cleanup runs before this is cleared, because both steps reach the figure and layer
		// through the part.
		targetEditPart = null;
	}

	/**
	 * Update Figure when the coordinate fresh.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only coordinate changes move the line. Every other property is ignored.
		if (evt.getPropertyName().equals("Coordinate_Change")) {
			DiagData diagData = (DiagData) getTargetEditPart().getModel();
			DiagFigure diagFigure = (DiagFigure) getTargetEditPart().getPrimaryFigure();
			float xValue = DiagDataUtils.getXValue(diagData, pivotValue, SpecXUnit.ppm.toString(), diagData
					.getxUnit());
			int relativeX = DiagDataUtils.getXPixelByXValue(diagData, diagFigure.getBounds(), xValue);
			updateFeedback1D(relativeX);
		}
	}

}
