/*
 * Gradient edit part that adds, when editable, a semantic policy built from the element type
 * registered under its own visual id. Figure, labels and refresh behaviour come from
 * GradientEditPart.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.sequence.core.edit.policies.ElementItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;

import org.eclipse.gmf.runtime.notation.View;

public class GfEditPart extends GradientEditPart {

	public static final int VISUAL_ID = 3007;
	
	public GfEditPart(View view) {
		super(view);
	}
	
	public GfEditPart(View view, boolean editAble, NmrDataID dataID) {
		super(view, editAble,dataID);
		this.nmrDataId = dataID;
	}
	
	@Override
	protected void createEditAbleEditPolicies() {
		// The superclass policies are installed first, then the semantic policy for this visual id
		// is added under "SemanticPolicy".
		super.createEditAbleEditPolicies();
		 installEditPolicy("SemanticPolicy",
		 new ElementItemSemanticEditPolicy(
		 SequenceElementTypes
		 .getElementType(VISUAL_ID)));
	}

}
