/*
 * Edit part for a decoupling container that shows a DecouplingFigure. When editable it installs a
 * decoupling-specific semantic policy, and property changes are ignored.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.sequence.core.edit.policies.DecouplingItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.figures.DecouplingFigure;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.util.PropertyChangeEvent;

public class DecouplingEditPart extends AbstractSequenceEditPart {
	public static final int VISUAL_ID = 3016;

	public DecouplingEditPart(View view, boolean editAble, NmrDataID dataID) {
		super(view, editAble);
		this.nmrDataId = dataID;
	}

	public DecouplingEditPart(View view) {
		super(view);
	}

	@Override
	protected IFigure createFigure() {
		return new DecouplingFigure();
	}

	/**
	 * Super is not called first here, unlike the element parts, and both connection handles and
	 * the popup bar are removed.
	 */
	@Override
	protected void createEditAbleEditPolicies() {
		installEditPolicy("SemanticPolicy",
				new DecouplingItemSemanticEditPolicy());
		removeEditPolicy("ConnectionHandlesPolicy");
		removeEditPolicy("PopupBarEditPolicy");
	}

	public void propertyChange(PropertyChangeEvent event) {
	}

}
