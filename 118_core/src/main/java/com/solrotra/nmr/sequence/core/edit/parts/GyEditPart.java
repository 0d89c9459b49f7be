/*
 * Gradient edit part whose semantic edit policy uses the element type for VISUAL_ID 3011. All
 * drawing and refresh behaviour comes from GradientEditPart.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.sequence.core.edit.policies.ElementItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;

import org.eclipse.gmf.runtime.notation.View;

public class GyEditPart extends GradientEditPart {
	public static final int VISUAL_ID = 3011;

	public GyEditPart(View view) {
		super(view);
	}
	
	public GyEditPart(View view, boolean editAble, NmrDataID nmrDataID) {
		super(view, editAble, nmrDataID);
		this.nmrDataId = nmrDataID;
	}
	
	/**
	 * The super call installs "SemanticPolicy" for type 3017. Installing the same role here
	 * replaces it with the type for 3011.
	 */
	@Override 
	protected void createEditAbleEditPolicies() {
		super.createEditAbleEditPolicies();
		installEditPolicy("SemanticPolicy", new ElementItemSemanticEditPolicy(SequenceElementTypes.getElementType(VISUAL_ID)));
	}
}
