/*
 * Gradient edit part whose semantic edit policy uses the element type for VISUAL_ID 3012. All
 * drawing and refresh behaviour comes from GradientEditPart.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.sequence.core.edit.policies.ElementItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;

import org.eclipse.gmf.runtime.notation.View;

public class GzEditPart extends GradientEditPart {
	public static final int VISUAL_ID = 3012;

	public GzEditPart(View view) {
		super(view);
	}
	
	public GzEditPart(View view, boolean editAble, NmrDataID nmrDataID) {
		super(view, editAble, nmrDataID);
		this.nmrDataId = nmrDataID;
	}
	
	/**
	 * After the superclass installs "SemanticPolicy" for type 3017, this call replaces that role's
	 * policy with one for type 3012.
	 */
	@Override 
	protected void createEditAbleEditPolicies() {
		super.createEditAbleEditPolicies();
		installEditPolicy("SemanticPolicy", new ElementItemSemanticEditPolicy(SequenceElementTypes.getElementType(VISUAL_ID)));
	}
}
