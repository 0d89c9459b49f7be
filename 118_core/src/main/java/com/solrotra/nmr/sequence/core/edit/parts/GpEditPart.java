/*
 * Gradient edit part for a Gp element whose figure shows alignment, amplitude and evaluated
 * duration. Amplitude changes arrive as model notifications and update the figure and bottom label
 * directly. All other notifications go through the gradient superclass.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.sequence.Gp;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.core.edit.policies.ElementItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.figures.ElementFigure;
import com.solrotra.nmr.sequence.core.figures.GpFigure;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gmf.runtime.notation.View;

public class GpEditPart extends GradientEditPart {

	public static final int VISUAL_ID = 3008;
	
	public GpEditPart(View view) {
		super(view);
	}
	
	public GpEditPart(View view, boolean editAble, NmrDataID dataID) {
		super(view, editAble,dataID);
		this.nmrDataId = dataID;
	}
	
	@Override
	protected void createEditAbleEditPolicies() {
		super.createEditAbleEditPolicies();
		installEditPolicy("SemanticPolicy",
		 new ElementItemSemanticEditPolicy(
		 SequenceElementTypes
		 .getElementType(VISUAL_ID)));
	}

	@Override
	protected ElementFigure createElementFigure() {
		// No null check on the element or on calculateExpre here, so both must be present and the
		// result's string form must parse as a double.
		Gp gp = (Gp) ((View) getModel()).getElement();
		ElementFigure f = new GpFigure(gp.getAlign(),gp.getAmplitude(),
				Double.valueOf( calculateExpre(gp.getDuration()).toString() ) );
		return f;
	}
	
	@Override
	protected void handleNotificationEvent(Notification event) {
		Object feature = event.getFeature();
		// An amplitude change is applied to the existing figure and the label is refreshed, and
		// the superclass handling is skipped for that feature; the new value is cast to String.
		if (SequencePackage.eINSTANCE.getGradient_Amplitude().equals(feature)) {
			((GpFigure)getFigure()).setAmplitude( (String)event.getNewValue() );
			this.refreshBottomLabel();
		} else {
			super.handleNotificationEvent(event);
		}	
	}

}
