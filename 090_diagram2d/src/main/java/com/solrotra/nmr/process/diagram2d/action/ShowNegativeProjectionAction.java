/*
 * Implements a radio-button action of the AbstractShowStyleProjectionAction family; it differs
 * from its siblings only in its id, its label and getShowStyle returning NEGATIVE.
 */
package com.solrotra.nmr.process.diagram2d.action;

import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil;
import com.solrotra.nmr.process.diagram2d.others.Messages;

import org.eclipse.jface.action.IAction;

/**
 * Action to show negative style projection.
 *
 */
public class ShowNegativeProjectionAction extends AbstractShowStyleProjectionAction {
	public ShowNegativeProjectionAction() {
		// It starts unchecked, unlike ShowPositiveProjectionAction, which checks itself in its
		// constructor.
		super(IAction.AS_RADIO_BUTTON);
		String id = "com.solrotra.nmr.process.diagram2d.popupaction.shownegativeprojection";
		setId(id);
		setActionDefinitionId(id);
		setText(Messages.ShowNegativeProjectionAction_name);
	}

	@Override
	ContourUtil.Sign getShowStyle() {
		return ContourUtil.Sign.NEGATIVE;
	}
}
