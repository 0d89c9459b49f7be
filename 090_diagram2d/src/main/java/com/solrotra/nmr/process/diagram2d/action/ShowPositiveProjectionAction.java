/*
 * Implements the radio-button action for the POSITIVE show style, the one style action checked at
 * construction.
 */
package com.solrotra.nmr.process.diagram2d.action;

import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil;
import com.solrotra.nmr.process.diagram2d.others.Messages;

import org.eclipse.jface.action.IAction;

/**
 * Action to show positive style projection.
 *
 */

public class ShowPositiveProjectionAction extends AbstractShowStyleProjectionAction {
	public ShowPositiveProjectionAction() {
		super(IAction.AS_RADIO_BUTTON);
		String id = "com.solrotra.nmr.process.diagram2d.popupaction.showpositiveprojection";
		setId(id);
		setActionDefinitionId(id);
		// It starts checked. POSITIVE is also the style InternalProjectionAction resets a
		// projection model to.
		setChecked(true);
		setText(Messages.ShowPositiveProjectionAction_name);
	}

	@Override
	ContourUtil.Sign getShowStyle() {
		return ContourUtil.Sign.POSITIVE;
	}
}
