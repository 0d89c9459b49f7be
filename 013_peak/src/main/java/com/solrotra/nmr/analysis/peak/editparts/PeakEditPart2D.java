/*
 * Draws a 2D peak as a red PeakFigure2D placed through its parent DiagData2D. The label shows the
 * peak's x and y values, rounded to the digit count from the peak preferences. refreshVisuals runs
 * for any of four property names and updates the selection and text. It hides the figure when the
 * focus index fails the data object's region test. It also converts the focus index to a pixel
 * point for the figure.
 */
package com.solrotra.nmr.analysis.peak.editparts;

import com.solrotra.nmr.analysis.peak.figures.PeakFigure2D;
import com.solrotra.nmr.analysis.peak.model.Peak2D;
import com.solrotra.nmr.analysis.peak.pref.PeakPrefHelper;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class PeakEditPart2D extends DPAbstractEditPart {

	public PeakEditPart2D(){
		super();
		type = DPElementType.Peak2D;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// A property change with any other name leaves the figure as it is.
		String[] eventsName= {"ChangePeak", "Peak2D_Selected", "Element_Layout", "Peak2D_Value"};
		for(String eventName : eventsName){
			if(evt.getPropertyName().equals(eventName)){
				this.refreshVisuals();
				break;
			}
		}
	}
	
	@Override
	protected IFigure createFigure() {
		return new PeakFigure2D(ColorConstants.red);
	}

	@Override
	protected void createEditPolicies() {
		
	}

	@Override
	protected void refreshVisuals() {
		Peak2D peak = (Peak2D)getModel();
		PeakFigure2D figure = (PeakFigure2D)getFigure();
		figure.setSelected(peak.isSelected());
		
		// The digit count is read on every refresh, so a preference change shows up at the next
		// event. Both coordinates are narrowed to float first, so digits beyond float precision
		// are lost.
		int digits = PeakPrefHelper.getshowDigits();
		figure.setText(new String(
				MathUtils.getStrForNDecimal((float)peak.getValue().preciseX,digits)
						+ ","
						+ MathUtils.getStrForNDecimal((float)peak.getValue().preciseY, digits)
						));

		// The parent must be a DiagData2D, because both the region test and the pixel conversion
		// below use it.
		DiagData2D dd2D = (DiagData2D)peak.getParent();
		// the trace index is flipped against the trace count before the region check
		if (dd2D.isIndexBeyondRegion((float)peak.getFocusIndex().preciseX,
				(float) (dd2D.getTraceNum() - peak.getFocusIndex().preciseY))) {
			figure.setVisible(true);
		} else {
			figure.setVisible(false);
		}

		// Recomputed on each refresh, so the focus point tracks the current data-to-pixel mapping.
		PrecisionPoint focusPoint = dd2D.convertDataPointToPixelPoint(peak.getFocusIndex());
		figure.setFocusPoint(focusPoint);

		// The bounds come from the model's layout, not from the focus point.
		figure.setBounds(peak.getLayout());
		figure.repaint();
	}
	
	public boolean isSelectable(){
		return true;
	}

}
