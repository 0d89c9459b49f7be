/*
 * Draws a 2D peak-seeking range by converting the model's start and end data indices to pixel
 * points through the parent DiagData2D. The points are handed to a SeekingPeak2DRangeFigure. Only
 * a Change_range event triggers a redraw. On each redraw the figure is made visible and its
 * constraint is reset to the model's layout size.
 */
package com.solrotra.nmr.analysis.peak.editparts;

import com.solrotra.nmr.analysis.peak.figures.SeekingPeak2DRangeFigure;
import com.solrotra.nmr.analysis.peak.model.SeekingPeak2DRange;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;

public class SeekingPeak2DRangeEditPart extends DPAbstractEditPart {

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String[] eventsName = {"Change_range"};
		for(String eventName : eventsName){
			if (evt.getPropertyName().equals(eventName)) {
				refreshVisuals();
				break;
			}
		}
	}

	@Override
	protected void refreshVisuals() {
		SeekingPeak2DRange spr = (SeekingPeak2DRange)getModel();
		SeekingPeak2DRangeFigure figure = (SeekingPeak2DRangeFigure)getFigure();
		DiagData2D dd2D = (DiagData2D)spr.getParent();
		
		PrecisionPoint startPoint = dd2D.convertDataPointToPixelPoint(spr.getStartIndex());
		PrecisionPoint endPoint = dd2D.convertDataPointToPixelPoint(spr.getEndIndex());
		
		figure.setStartIndex(startPoint);
		figure.setEndIndex(endPoint);
		
		figure.setVisible(true);
		
		// The constraint is set through the parent figure, so the figure must already have a
		// parent. The origin stays at 0,0 and only the width and height follow the model's layout.
		figure.getParent()
		.setConstraint(figure, new Rectangle(0,0,spr.getLayout().width,spr.getLayout().height));
		
		figure.repaint();
	}
	@Override
	protected IFigure createFigure() {
		return new SeekingPeak2DRangeFigure();
	}

	@Override
	protected void createEditPolicies() {
	}

}
