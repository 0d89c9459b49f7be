/*
 * Implements a radio-button menu action that differs from the other show-style actions only in its
 * id, label and the POS_NEG sign returned by getShowStyle.
 */
package com.solrotra.nmr.process.diagram2d.action;

import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil;
import com.solrotra.nmr.process.diagram2d.others.Messages;

import org.eclipse.jface.action.IAction;

public class ShowBothProjectionAction extends AbstractShowStyleProjectionAction {
	public ShowBothProjectionAction() {
		super(IAction.AS_RADIO_BUTTON);
		String id = "com.solrotra.nmr.process.diagram2d.popupaction.showbothprojection";
		setId(id);
		setActionDefinitionId(id);
		setText(Messages.ShowBothProjectionAction_name);
	}

	@Override
	ContourUtil.Sign getShowStyle() {
		// POS_NEG means both signs, the same style ExternalProjectionAction applies.
		return ContourUtil.Sign.POS_NEG;
	}
}
