/*
 * Toggles peak display on 1D and 2D diagram renderers through a check-box action. judgeChecked
 * reads the renderer's current peak flag so the check mark can match it, and performAction writes
 * the action's checked state back to that same flag; both ignore renderers of any other type.
 */
package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.process.common.editor.models.helper.AbstractFigureRender;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.prints.language.Messages;

import org.eclipse.jface.action.IAction;

public class ShowPeaksAction extends PeakIntegralManagerAction {

	public static final String ID ="com.solrotra.nmr.process.prints.popupactions.showpeaks";
	public ShowPeaksAction() {
	    // The check-box style makes isChecked flip on each trigger, and performAction then copies
	    // that new state to the renderer.
	    super(IAction.AS_CHECK_BOX);
	    setId(ID);
	    setActionDefinitionId(ID);
	    setText(Messages.ShowPeaksAction_name);
	    setLazyEnablementCalculation(false);
	 }
	
	@Override
	protected boolean judgeChecked(AbstractFigureRender aRender) {
		if (aRender instanceof DiagFigRender) {
			return ((DiagFigRender) aRender).isShowPeaks();
		} else if (aRender instanceof DiagFigRender2D) {
			return ((DiagFigRender2D) aRender).isShowPeaks();
		}
		// A renderer that is neither the 1D nor the 2D type never reports peaks as shown.
		return false;
	}

	@Override
	protected void performAction(AbstractFigureRender aRender) {
		if (aRender instanceof DiagFigRender) {
			((DiagFigRender) aRender).setShowPeaks(isChecked());
		}else if (aRender instanceof DiagFigRender2D) {
			((DiagFigRender2D) aRender).setShowPeaks(isChecked());
		}
	}

}
