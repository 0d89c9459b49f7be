/*
 * Check-box action that shows or hides integral labels on a diagram renderer. Both the 1D
 * DiagFigRender and the 2D DiagFigRender2D are handled; any other renderer reads as unchecked and
 * is left unchanged.
 */
package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.process.common.editor.models.helper.AbstractFigureRender;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.prints.language.Messages;

import org.eclipse.jface.action.IAction;

public class ShowIntegralLabelsAction extends PeakIntegralManagerAction {
	public static final String ID = "com.solrotra.nmr.process.prints.popupactions.showintegrallabels";

	public ShowIntegralLabelsAction() {
		super(IAction.AS_CHECK_BOX);
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.ShowIntegralLabelsAction_name);
		// With lazy calculation off, enablement is recomputed whenever the selection changes
		// instead of only when queried.
		setLazyEnablementCalculation(false);
	}

	@Override
	protected boolean judgeChecked(AbstractFigureRender diagFigRender) {
		if (diagFigRender instanceof DiagFigRender) {
			return ((DiagFigRender) diagFigRender).isShowIntegralLabels();
		} else if (diagFigRender instanceof DiagFigRender2D) {
			return ((DiagFigRender2D) diagFigRender).isShowIntegralLabels();
		}
		return false;
	}

	@Override
	protected void performAction(AbstractFigureRender diagFigRender) {
		if (diagFigRender instanceof DiagFigRender) {
			((DiagFigRender) diagFigRender).setShowIntegralLabels(isChecked());
		} else if (diagFigRender instanceof DiagFigRender2D) {
			((DiagFigRender2D) diagFigRender).setShowIntegralLabels(isChecked());
		}
	}
}
