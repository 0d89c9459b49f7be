/*
 * Edit part that draws a DecOn sequence element and keeps its label and property text current as
 * expression variables change. createElementFigure builds a DecOnFigure with zero duration and the
 * element's alignment. needRefreshDuration tells callers whether a variable occurs in the power
 * text, and refreshVisualDurationChange then redraws, relabelling only in power display mode.
 * getPropertyValue evaluates power, phase, offset and shape into one summary string for the
 * viewer.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.DecOn;
import com.solrotra.nmr.sequence.core.edit.policies.ElementItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.figures.DecOnFigure;
import com.solrotra.nmr.sequence.core.figures.ElementFigure;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;
import com.solrotra.nmr.sequence.core.util.ShowStatus;

import org.eclipse.gmf.runtime.notation.View;
import org.slf4j.Logger;

public class DecOnEditPart extends AbstractElementEditPart {
	Logger logger = LoggerFactory.getLogger("sequence");
	
	public static final int VISUAL_ID = 3021;

	public DecOnEditPart(View view, boolean editAble, NmrDataID dataID) {
		super(view, editAble);
		this.nmrDataId = dataID;
	}

	@Override
	protected void createEditAbleEditPolicies() {
		super.createEditAbleEditPolicies();
		installEditPolicy(
				"SemanticPolicy",
				new ElementItemSemanticEditPolicy(SequenceElementTypes
						.getElementType(VISUAL_ID)));
		removeEditPolicy("ConnectionHandlesPolicy");
	}

	@Override
	protected ElementFigure createElementFigure() {
		logger.debug("createElementFigure");
		// A missing semantic element yields a null figure after logging an error, so callers must
		// handle a null figure.
		DecOn delay = (DecOn) ((View) getModel()).getElement();
		if(delay == null) {
			logger.error("Element delay is null.");
			return null;
		}
		return new DecOnFigure(0.0,delay.getAlign());
	}

	@Override
	protected String getBottomLabelText() {
		DecOn delay = (DecOn) ((View) getModel()).getElement();
		if(delay == null) return "";
		// The label follows the show status: phase or power text as written, otherwise the fixed
		// name "DecOn".
		switch (getShowStatus()) {
		case SHOW_PHASE:
			return delay.getPhase();
		case SHOW_POWER:
			return delay.getPower();
		default:
			return "DecOn";
		}
		
	}
	
	@Override
	protected void refreshDurationValue(String currentDurationVar) {
		DecOn element = (DecOn) ((View) getModel()).getElement();
		if(element == null) return;
		
		// Substring match, so a variable named p1 also matches power text p10.
		if(element.getPower().contains(currentDurationVar)) {
			Object t = calculateExpre(element.getPower());
			if(t == null) t = 0;
		}
		
		refreshVisuals();
		refresh();
		// The viewer's "property value" text is rewritten only when getSelected returns 2.
		if(getViewer() != null) {
			if(getSelected() == 2) getViewer().setProperty("property value", getPropertyValue());
		}
	}
	
	@Override
	protected void refreshVisualDurationChange(String durationVar) {
		refreshDurationValue(durationVar);
		// Only the power display depends on the changed variable here, so other modes keep their
		// label.
		if(getShowStatus() == ShowStatus.SHOW_POWER) {
			refreshBottomLabel();
		}
	}
	
	
	@Override
	public String getPropertyValue() {
		String o = "DecOn: ";
		DecOn element = (DecOn) ((View) getModel()).getElement();
		if(element != null) {
			//power
			Object t = calculateExpre(element.getPower());	
			// Each field appends "text = value" plus two spaces, e.g. power pw evaluating to 5
			// gives "pw = 5  "; unresolved values print as "0".
			if(t == null) t = "0";		
			o += element.getPower() + " = " + t + "  ";		
			//phase
			t = calPhaseValue(element.getPhase());
			if(t == null) t = "0";	
			o += element.getPhase() + " = " + t + "  ";	
			//Offset
			t = calculateExpre(element.getOffset());
			if(t == null) t = "0";	
			o += element.getOffset() + " = " + t + "  ";	
			//Shape
			t = calculateExpre(element.getShape());
			// An unresolved shape prints as empty rather than "0".
			if(t == null) t = "";	
			o += element.getShape() + " = " + t;
		}
		return o;
	}
	
	@Override
	public boolean needRefreshDuration(String varName) {
		DecOn element = (DecOn) ((View) getModel()).getElement();
		if(element == null) return false;
		if(element.getPower().contains(varName)) return true;
		return false;
	}

}
