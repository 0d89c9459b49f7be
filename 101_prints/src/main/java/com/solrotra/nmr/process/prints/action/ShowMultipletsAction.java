/*
 * Check-box action that reads and sets the multiplet display flag on a 1D DiagFigRender, ignoring
 * other renderer types.
 */
package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.process.common.editor.models.helper.AbstractFigureRender;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.prints.language.Messages;

import org.eclipse.jface.action.IAction;

public class ShowMultipletsAction extends PeakIntegralManagerAction {
	public static final String ID = "com.solrotra.nmr.process.prints.popupactions.showmultiplets";

	public ShowMultipletsAction() {
		super(IAction.AS_CHECK_BOX);
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.ShowMultipletsAction_name);
		setLazyEnablementCalculation(false);
	}
	@Override
	protected boolean judgeChecked(AbstractFigureRender diagFigRender) {
		// Any renderer other than DiagFigRender reads as unchecked.
		if (diagFigRender instanceof DiagFigRender) {
			return ((DiagFigRender) diagFigRender).isShowMultiplets();
		}
		return false;
	}

	@Override
	protected void performAction(AbstractFigureRender diagFigRender) {
		// Applies the toggled check state only to 1D renderers.
		if (diagFigRender instanceof DiagFigRender) {
			((DiagFigRender) diagFigRender).setShowMultiplets(isChecked());
		}
	}
}
