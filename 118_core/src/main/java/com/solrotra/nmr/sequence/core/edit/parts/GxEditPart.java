/*
 * Gradient edit part whose semantic edit policy uses the element type for VISUAL_ID 3010. All
 * drawing and refresh behaviour comes from GradientEditPart.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.sequence.core.edit.policies.ElementItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;

import org.eclipse.gmf.runtime.notation.View;

public class GxEditPart extends GradientEditPart {
	public static final int VISUAL_ID = 3010;

	public GxEditPart(View view) {
		super(view);
	}
	
	public GxEditPart(View view, boolean editable, NmrDataID nmrDataID) {
		super(view, editable, nmrDataID);
		this.nmrDataId = nmrDataID;
	}
	
	/**
	 * GradientEditPart installs "SemanticPolicy" with type 3017 first. This second install under
	 * the same role replaces it with type 3010.
	 */
	@Override 
	protected void createEditAbleEditPolicies() {
		super.createEditAbleEditPolicies();
		installEditPolicy("SemanticPolicy", new ElementItemSemanticEditPolicy(SequenceElementTypes.getElementType(VISUAL_ID)));
	}
	
}
