/*
 * Shows a Peak2DForPhase model as a red marker. Each CHANGE_PEAK or "Element_Layout" event
 * triggers refreshVisuals, which copies the peak's indices to the figure. It sizes the figure to
 * the model's layout and hides or places it by testing the index against the 2D data region.
 */
package com.solrotra.nmr.process.phasecorrection.others;

import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.phasecorrection.figures.PeakFigure2DForPhase;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Peak的编辑对象
 * 
 *
 */
public class PeakEditPart2DForPhase extends DPAbstractEditPart {
	public PeakEditPart2DForPhase() {
		type = DPElementType.Peak2DForPhase;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Any other event is ignored and leaves the figure as it is.
		String[] eventsName = { Peak2DForPhase.CHANGE_PEAK,
				"Element_Layout" };
		for (String eventName : eventsName) {
			if (evt.getPropertyName().equals(eventName)) {
				refreshVisuals();
				return;
			}
		}
	}

	protected IFigure createFigure() {
		return new PeakFigure2DForPhase(ColorConstants.red);
	}

	protected void createEditPolicies() {
	}

	protected void refreshVisuals() {
		Peak2DForPhase peak = (Peak2DForPhase) getModel();
		PeakFigure2DForPhase figure = (PeakFigure2DForPhase) getFigure();
		figure.setColIndex(peak.getFocusIndex().x);
		figure.setRowIndex(peak.getFocusIndex().y);
	
		DiagData2D dd2D = (DiagData2D)peak.getParent();
		// Fills the parent from (0,0) to the model's layout size; the marker's place inside comes
		// from the focus point, not from this rectangle.
		figure.getParent().setConstraint(
				figure,
				new Rectangle(0, 0, peak.getLayout().width, peak.getLayout().height));
		// The row index is flipped against the trace count before the test. For example, 256
		// traces and row 56 test 200. On true the marker is shown at the converted pixel point;
		// otherwise it is hidden.
		if (dd2D.isIndexBeyondRegion((float)peak.getFocusIndex().preciseX,(float)(dd2D.getTraceNum() - peak.getFocusIndex().preciseY))) {
			figure.setVisible(true);
			PrecisionPoint focusPoint = dd2D.convertDataPointToPixelPoint(peak.getFocusIndex());
			figure.setFocusPoint(focusPoint);
			figure.repaint();
		} else {
			figure.setVisible(false);		
		}
	}

	public boolean isSelectable() {
		return true;
	}
}
