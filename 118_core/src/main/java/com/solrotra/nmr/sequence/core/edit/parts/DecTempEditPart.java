/*
 * Edit part for a DecTemp element that only draws a fixed figure, a DecTempFigure with zero
 * duration and middle alignment. The lifecycle and refresh hooks are overridden as no-ops, and the
 * label and property text are null.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.core.figures.DecTempFigure;
import com.solrotra.nmr.sequence.core.figures.ElementFigure;

import org.eclipse.gmf.runtime.notation.View;

public class DecTempEditPart extends AbstractElementEditPart {

	public static final int VISUAL_ID = 3028;
	
	public DecTempEditPart(View view, boolean editAble, NmrDataID dataID) {
		super(view, editAble);
		this.nmrDataId = dataID;
	}
	
	/**
	 * Empty, so no activation work from the superclass runs for this part.
	 */
	@Override
	public void activate() {
		
	}
	
	@Override
	public void deactivate() {
		
	}
	
	@Override
	protected ElementFigure createElementFigure() {
		return new DecTempFigure(0.0,Align.MIDDLE);
	}

	@Override
	protected void refreshDurationValue(String currentDurationVar) {
	}
	
	@Override
	protected void refreshVisualDurationChange(String durationVar) {
	}

	/**
	 * Returns null rather than a summary string, so callers must accept null.
	 */
	@Override
	public String getPropertyValue() {
		return null;
	}
	
	@Override
	public boolean needRefreshDuration(String varName) {
		return false;
	}

	@Override
	protected String getBottomLabelText() {
		return null;
	}
	
}
