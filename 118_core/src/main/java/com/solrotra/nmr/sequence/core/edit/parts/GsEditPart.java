/*
 * Gradient edit part whose semantic edit policy uses the element type for VISUAL_ID 3009. All
 * drawing and refresh behaviour comes from GradientEditPart.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.sequence.core.edit.policies.ElementItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;

import org.eclipse.gmf.runtime.notation.View;

public class GsEditPart extends GradientEditPart {
	public static final int VISUAL_ID = 3009;

	public GsEditPart(View view) {
		super(view);
	}
	
	public GsEditPart(View view, boolean editable, NmrDataID nmrDataID) {
		super(view, editable, nmrDataID);
		this.nmrDataId = nmrDataID;
	}
	
	/**
	 * The superclass first installs "SemanticPolicy" with Gradient's type 3017. Installing the
	 * same role again replaces it with the 3009 type.
	 */
	@Override 
	protected void createEditAbleEditPolicies() {
		super.createEditAbleEditPolicies();
		installEditPolicy("SemanticPolicy", new ElementItemSemanticEditPolicy(SequenceElementTypes.getElementType(VISUAL_ID)));
	}
}
