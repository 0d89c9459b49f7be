/*
 * Edit part for a Delay element whose figure width comes from its duration expression.
 * createElementFigure evaluates the duration and pairs it with the channel's decon string. When a
 * variable changes, needRefreshDuration checks whether it appears in the duration and
 * refreshVisualDurationChange re-evaluates it, pushes it into the figure and relabels.
 * getPropertyValue reports the duration scaled into a unit chosen from its size.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.Delay;
import com.solrotra.nmr.sequence.core.edit.policies.ElementItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.figures.DelayFigure;
import com.solrotra.nmr.sequence.core.figures.ElementFigure;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;

import org.eclipse.gmf.runtime.notation.View;
import org.slf4j.Logger;

public class DelayEditPart extends AbstractElementEditPart {
	Logger logger = LoggerFactory.getLogger("sequence");
	
	public static final int VISUAL_ID = 3006;

	public DelayEditPart(View view) {
		super(view);
	}
	
	public DelayEditPart(View view, boolean editAble, NmrDataID dataID) {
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
		// A missing semantic element yields a null figure after logging an error.
		Delay delay = (Delay) ((View) getModel()).getElement();
		if(delay == null) {
			logger.error("Element delay is null.");
			return null;
		}
		Object t = calculateExpre(delay.getDuration());	
		// An unresolved duration falls back to "0", so Double.valueOf gets a parseable string; a
		// non-numeric result would still fail there.
		if(t == null) t = "0";
		String decon = getChannelDecon(delay.getChannel());
		return new DelayFigure(Double.valueOf(t.toString()),delay.getAlign(),decon);
	}

	@Override
	protected String getBottomLabelText() {
		Delay delay = (Delay) ((View) getModel()).getElement();
		if(delay == null) return "";
		// Only time mode shows the duration expression; every other mode shows "Delay".
		switch (getShowStatus()) {
		case SHOW_TIME:
			return delay.getDuration();
		default:
			return "Delay";
		}
		
	}
	
	@Override
	protected void refreshDurationValue(String currentDurationVar) {
		Delay element = (Delay) ((View) getModel()).getElement();
		if(element == null) return;
		if(element.getDuration().contains(currentDurationVar)) {
			Object t = calculateExpre(element.getDuration());
			// An unresolved value returns early, skipping refreshVisuals and the property update,
			// so the figure keeps its old duration.
			if(t == null) return;
			((ElementFigure)getFigure()).setDuration( Double.valueOf(t.toString()) );
		}
		
		refreshVisuals();
		if(getViewer() != null) {
			// The viewer's "property value" text is rewritten only when getSelected returns 2.
			if(getSelected() == 2) getViewer().setProperty("property value", getPropertyValue());
		}
	}
	
	@Override
	protected void refreshVisualDurationChange(String durationVar) {
		refreshDurationValue(durationVar);
		refreshBottomLabel();
	}
	
	
	@Override
	public String getPropertyValue() {
		String o = "Delay: ";
		Delay element = (Delay) ((View) getModel()).getElement();
		if(element != null) {
			Object t = calculateExpre(element.getDuration());	
			if(t == null) t = "0";				
			double c = Double.valueOf(t.toString());
			// getUnit picks the unit from the raw value and convert2ActualValue rescales the
			// number into that unit before the unit suffix is appended.
			String unit = getUnit(c);
			o += element.getDuration() + " = " + String.valueOf(convert2ActualValue(c,unit)) + unit;						
		}
		return o;
	}
	
	@Override
	public boolean needRefreshDuration(String varName) {
		Delay element = (Delay) ((View) getModel()).getElement();
		if(element == null) return false;
		// Substring match, so a variable d1 also matches duration d10.
		if(element.getDuration().contains(varName)) return true;
		return false;
	}

}
