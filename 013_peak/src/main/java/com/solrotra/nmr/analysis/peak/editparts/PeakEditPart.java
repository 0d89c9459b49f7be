/*
 * Shows a 1D peak as a PeakLabel whose index, ppm value, selection and visibility are copied from
 * the Peak model in refreshVisuals. This copy happens only when the model fires a selection, value
 * or visibility property change. A left-button press on the label flips the model's selection, and
 * the label then redraws only if that change arrives as one of those events.
 */
package com.solrotra.nmr.analysis.peak.editparts;

import com.solrotra.nmr.analysis.peak.figures.PeakLabel;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;

public class PeakEditPart extends DPAbstractEditPart {
	public PeakEditPart() {
		super();
		type = DPElementType.Peak;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("Peak_Selected")
				|| evt.getPropertyName().equals("Peak_Value")
				|| evt.getPropertyName().equals("Peak_Visible")) {
			refreshVisuals();
		}
	}

	@Override
	protected IFigure createFigure() {
		PeakLabel label = new PeakLabel();
		label.addMouseListener(new MouseListener.Stub() {
			public void mousePressed(MouseEvent me) {
				// Only button 1 toggles the selection; presses of other buttons leave it
				// unchanged.
				if (me.button == 1) {
					Peak peak = (Peak) getModel();
					peak.setSelected(!peak.isSelected());
				}
			}
		});
		return label;
	}

	@Override
	protected void createEditPolicies() {
	}

	@Override
	protected void refreshVisuals() {
		// Returns without touching the model when no figure is available.
		if (getFigure() == null) {
			return;
		}
		PeakLabel label = (PeakLabel) getFigure();
		Peak peak = (Peak) getModel();
		label.setIndex(peak.getIndex());
		label.setPPMValue(peak.getValue());
		label.setSelected(peak.isSelected());
		label.setVisible(peak.isPeakVisible());
		label.repaint();
	}

	public void setSelected(int value) {
		super.setSelected(value);

	}
}
