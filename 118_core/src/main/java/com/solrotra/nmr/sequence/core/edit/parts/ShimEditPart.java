/*
 * Represents one shim element of a sequence diagram. Its figure is built from the evaluated
 * duration and the align value, and the bottom label always shows the raw duration text. Only the
 * duration is followed when parameters change. needRefreshDuration and refreshDurationValue both
 * test the duration text alone. The property summary adds the shim channel and shim value as
 * stored, without evaluation.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.common.util.MathUtil;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.Shim;
import com.solrotra.nmr.sequence.core.edit.policies.ElementItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.figures.ElementFigure;
import com.solrotra.nmr.sequence.core.figures.ShimFigure;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;
import com.solrotra.nmr.sequence.core.util.ShowStatus;

import org.eclipse.gmf.runtime.diagram.ui.editpolicies.EditPolicyRoles;
import org.eclipse.gmf.runtime.notation.View;
import org.slf4j.Logger;

public class ShimEditPart extends AbstractElementEditPart {

	Logger logger = LoggerFactory.getLogger("sequence");
	/**
	 * Used to look up the element type for the semantic edit policy.
	 */
	public static final int VISUAL_ID = 3020;

	public ShimEditPart(View view) {
		super(view);
	}

	public ShimEditPart(View view, boolean enabled, NmrDataID nmrDataID) {
		super(view, enabled);
		this.nmrDataId = nmrDataID;
	}
	
	
	@Override
	protected void createEditAbleEditPolicies() {
		super.createEditAbleEditPolicies();
		installEditPolicy(EditPolicyRoles.SEMANTIC_ROLE, new ElementItemSemanticEditPolicy(
				SequenceElementTypes.getElementType(VISUAL_ID)));
	}

	@Override
	protected ElementFigure createElementFigure() {
		logger.debug("createElementFigure");
		final Shim shim = (Shim) ((View) getModel()).getElement();
		if (shim == null) {
			logger.error("Element shim is null.");
			return null;
		}
		// A duration that does not evaluate is drawn as 0.
		Object dur = calculateExpre(shim.getDuration());
		if(null == dur)
			dur = "0";
		// Argument order here is duration first, then align.
		return new ShimFigure(Double.valueOf(dur.toString()), shim.getAlign());
	}
	
	@Override
	protected void refreshVisualDurationChange(final String noString) {
		refreshDurationValue(noString);
		// The label is the duration text whatever the mode, but it is refreshed only in time mode.
		if (ShowStatus.SHOW_TIME == getShowStatus() ) {
			// 刷新底部标签
			refreshBottomLabel();
		}
	}
	
	@Override
	protected void refreshDurationValue(final String noString){
		Shim shim = (Shim) ((View) getModel()).getElement();
		if(null == shim){
			return;
		}
		
		// Containment match on the duration text: noString "d1" also matches "d15".
		if(shim.getDuration().contains(noString)){
			Object value = calculateExpre(shim.getDuration());
			if(null == value){
				value = "0";
			}
				((ElementFigure) getFigure()).setDuration(Double.valueOf(value.toString()));
		}
		
		// Only refreshVisuals is called here, whereas the pulse parts also call refresh.
		refreshVisuals();
		if( getViewer() != null && getSelected() == SELECTED_PRIMARY){
			getViewer().setProperty("property value", getPropertyValue());
		}

	}

	@Override
	protected String getBottomLabelText() {
		Shim shim = (Shim) ((View) getModel())
				.getElement();
		if (shim == null) {
			return "";
		}
		// Every show mode gets the same duration text.
		return shim.getDuration();			
	}
	
	@Override
	public String getPropertyValue() {
		String str = "Shim: ";
		Shim shim = (Shim) ((View) getModel()).getElement();
		
		if(shim == null){
			return str;
		}		
		Object objDur = calculateExpre(shim.getDuration());
		if(null == objDur){
			objDur = "0";
		}
		double duration = Double.valueOf(objDur.toString());
		String unit = getUnit(duration);
		// Example layout: "Shim: <duration text> = <converted value><unit> shimchannel = <channel>
		// shimvalue = <value>".
		str += shim.getDuration() + " = " + MathUtil.DoubleFromLittle(String.valueOf(convert2ActualValue(duration, unit)) )+ unit + " ";
		str += "shimchannel = " + shim.getShimchannel()+ " ";
		str += "shimvalue = " + shim.getShimvalue();
		
		return str;
	}
	
	@Override
	public boolean needRefreshDuration(String noString){
		Shim shim = (Shim) ((View) getModel()).getElement();
		if(null == shim){
			return false;
		}
		
		// Only the duration can contain a parameter that affects this figure.
		if(shim.getDuration().contains(noString)){
			return true;
		}
		return false;
	}

}
