package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.DecOff;
import com.solrotra.nmr.sequence.core.edit.policies.ElementItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.figures.DecOffFigure;
import com.solrotra.nmr.sequence.core.figures.ElementFigure;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;

import org.eclipse.gmf.runtime.notation.View;
import org.slf4j.Logger;

/**
 * DecOff图形EditPart
 * 
 * @generated
 */
public class DecOffEditPart extends AbstractElementEditPart {
	Logger logger = LoggerFactory.getLogger("sequence");
	/**
	 * @generated NOT
	 */
	public static final int VISUAL_ID = 3026;

	public DecOffEditPart(View view, boolean editAble, NmrDataID nmrDataID) {
		super(view, editAble);
		this.nmrDataId = nmrDataID;
	}

	/**
	 * @generated NOT
	 */
	protected void createEditAbleEditPolicies() {
		super.createEditAbleEditPolicies();
		installEditPolicy("SemanticPolicy", new ElementItemSemanticEditPolicy(SequenceElementTypes.getElementType(VISUAL_ID)));
		removeEditPolicy("ConnectionHandlesPolicy");
	}
	
	/**
	 * @generated NOT
	 */
	@Override
	protected ElementFigure createElementFigure() {
		logger.debug("createElementFigure");
		DecOff delay = (DecOff) ((View) getModel()).getElement();
		if (delay == null) {
			logger.error("Element delay is null.");
			return null;
		}
		return new DecOffFigure(0.0, delay.getAlign());
	}
	
	@Override
	protected String getBottomLabelText() {
		return "DecOff";
	}

	protected void refreshVisibility() {
		
	}

	@Override
	protected void refreshVisualDurationChange(String devId) {
		
	}

	@Override
	protected void refreshDurationValue(String devId) {
		
	}

	@Override
	public String getPropertyValue() {
		return "DecOff";
	}

	@Override
	public boolean needRefreshDuration(String name) {
		return false;
	}
}
