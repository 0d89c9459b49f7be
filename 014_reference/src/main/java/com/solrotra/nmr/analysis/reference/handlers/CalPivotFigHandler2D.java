package com.solrotra.nmr.analysis.reference.handlers;

import com.solrotra.nmr.analysis.reference.Activator;
import com.solrotra.nmr.analysis.reference.util.PeakUtilForReference;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IPeakPicking2D;
import com.solrotra.nmr.process.common.editor.editparts.DiagCommonEditPart;
import com.solrotra.nmr.process.common.ui.figures.CrossFigure;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.figure.DiagFigure2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Draws a green cross at an (f1, f2) ppm point on a 2D diagram's feedback layer. It also keeps a
 * threshold-picked peak list for the same diagram.
 */
public class CalPivotFigHandler2D implements PropertyChangeListener, IPivotFigureHandler {

	private IPeakPicking2D peakPicking2D;

	/**
	 * Peak positions from thresPickPeaks2D. The list stays null when no algorithm is available at
	 * construction.
	 */
	private List<PrecisionPoint> peakList;

	/** The target edit part. */
	private DiagEditPart2D targetEditPart;

	private CrossFigure pointFigure;

	/** The feedback. */
	private IFigure feedback;

	/**
	 * The cross position in ppm. Both values are zero until setValueToPointFigure is called.
	 */
	private float f1Value = 0;

	private float f2Value = 0;

	private float f1MoveValue = 0;

	private float f2MoveValue = 0;

	private boolean isPickPeak = true;

	/** The listeners. */
	private PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	public final static String CURSOR_VALUE = "Cursor_Value"; //$NON-NLS-1$

	public CalPivotFigHandler2D(DiagEditPart2D targetEditPart) {
		this.targetEditPart = targetEditPart;
		// The listener is registered before the model is read, so it stays in place even when no
		// picker is built below.
		addListeners();
		pointFigure = new CrossFigure(ColorConstants.green);
		pickPeaks();
	}

	/**
	 * Builds the peak picker from the target's data and picks its peaks.
	 */
	private void pickPeaks() {
		DiagData2D dd = (DiagData2D) getTargetEditPart().getModel();
		float[][] rawData = null;
		// Mode 2 reads the data with getDatas(true). Every other mode uses getDatas(false).
		if(dd.getMode() == 2) {
			rawData = dd.getDatas().getDatas(true);
		}else {
			rawData = dd.getDatas().getDatas(false);
		}
		
		IAlgorithm algorithmImp = Activator.getAlgorithm();
	    // Without an algorithm, both the picker and the peak list are set to null, so no peaks of
	    // a previous target are kept. Later re-picks in propertyChange are then passed a null picker.
	    if(algorithmImp == null) {
	    	peakPicking2D = null;
	    	peakList = null;
	    	return;
	    }
	    peakPicking2D = algorithmImp.getPeakPicking2D(rawData);
	    peakList = PeakUtilForReference.thresPickPeaks2D(targetEditPart, peakPicking2D);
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
		DiagFigure2D df = (DiagFigure2D) getTargetEditPart().getPrimaryFigure();
		df.addPropertyChangeListener(this);
	}

	/**
	 * Remove Listener for the targetEditPart's figures.
	 */
	public void removeListeners() {
		if (getTargetEditPart() == null) {
			return;
		}
		DiagFigure2D df = (DiagFigure2D) getTargetEditPart().getPrimaryFigure();
		df.removePropertyChangeListener(this);
	}

	private void updateFeedback2D(Point pixel) {
		// The focus point is set first, then the cross is removed and re-added. addFeedbackFigure
		// skips a class already on the layer.
		pointFigure.setFocusPoint(pixel);

		removeFeedbackFigure(pointFigure);
		addFeedbackFigure(pointFigure);
	}

	/**
	 * 调整消色点设置点的坐标
	 * @param f1Value 点的f1坐标
	 * @param f2Value 点的f2坐标
	 */
	public void setValueToPointFigure(float f1Value, float f2Value) {
		this.f1Value = f1Value;
		this.f2Value = f2Value;
		DiagData2D diagData = (DiagData2D) getTargetEditPart().getModel();
		// x is f2 and y is f1. This keeps the argument order opposite to the method's parameters.
		Point valuePoint = new PrecisionPoint((double) this.f2Value, (double) this.f1Value);
		// The cast holds because valuePoint was built as a PrecisionPoint just above.
		Point relativePoint = diagData.convertDataPointToPixelPoint(DiagDataUtils2D.getIndexByValue((PrecisionPoint) valuePoint, diagData, SpecXUnit.ppm.toString()));
		this.updateFeedback2D(relativePoint);
		
	}

	private IFigure getFeedback() {
		if (feedback == null && getTargetEditPart() != null) {
			feedback = getTargetEditPart().getLayer("Feedback Layer");
			feedback.setLayoutManager(new XYLayout());
		}
		return feedback;
	}

	private void addFeedbackFigure(IFigure figure) {
		if (figure == null || getFeedback() == null) {
			return;
		}

		IFigure feedback = getFeedback();
		List children = feedback.getChildren();
		for (Iterator iterator = children.iterator(); iterator.hasNext();) {
			Object child = iterator.next();
			// Class equality: any figure of exactly this class already on the layer blocks the
			// add.
			if (child.getClass() == figure.getClass()) {
				return;
			}
		}
		feedback.add(figure);
		Rectangle bounds = getFeedback().getBounds();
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
	 * @return the target edit part {@link DiagEditPart2D}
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
		// An equal part is a no-op. Otherwise the handler detaches from the old part before the
		// field is replaced.
		if (this.targetEditPart == null || !(this.targetEditPart.equals(targetEditPart))) {
			reset();
			this.targetEditPart = (DiagEditPart2D) targetEditPart;
			feedback = getTargetEditPart().getLayer("Feedback Layer");
			addListeners();
			pickPeaks();
		}
	}

	/**
	 * This must run while the old part is still set, because both steps reach it through
	 * getTargetEditPart.
	 */
	private void reset() {
		removeListeners();
		removeFeedbackFigure(pointFigure);
	}

	@Override
	public void dispose() {
		removeListeners();
		removeFeedbackFigure(pointFigure);

		targetEditPart = null;
	}

	/**
	 * Update Figure when the coordinate fresh.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Coordinate and contour changes both re-run threshold picking. Only a coordinate change
		// also moves the cross.
		if (evt.getPropertyName().equals("Coordinate_Change2D")
				|| evt.getPropertyName().equals("Contour_Change2D")) {
			peakList = PeakUtilForReference.thresPickPeaks2D(targetEditPart, peakPicking2D);				 
		}

		if (evt.getPropertyName().equals("Coordinate_Change2D")) {
			DiagData2D diagData = (DiagData2D) getTargetEditPart().getModel();
			Point valuePoint = new PrecisionPoint((double) this.f2Value, (double) this.f1Value);
			Point relativePoint = diagData.convertDataPointToPixelPoint(DiagDataUtils2D.getIndexByValue((PrecisionPoint) valuePoint, diagData, SpecXUnit.ppm.toString()));
			this.updateFeedback2D(relativePoint);
			
		}
	}

	/**
	 * Returns the stored list itself.
	 */
	public List<PrecisionPoint> getPeakList() {
		return peakList;
	}

	public void setPeakList(List<PrecisionPoint> peakList) {
		this.peakList = peakList;
	}

}
