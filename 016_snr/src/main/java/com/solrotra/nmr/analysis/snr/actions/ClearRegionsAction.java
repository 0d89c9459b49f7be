/*
 * Context-menu action that removes the SNR signal and noise region figures. It is enabled only in
 * the CalulateSNR workspace state and only while at least one of those figures sits on the
 * handler's feedback layer. Running it asks the SNRFigHandler to remove its feedbacks.
 */
package com.solrotra.nmr.analysis.snr.actions;

import com.solrotra.nmr.analysis.snr.handlers.SNRFigHandler;
import com.solrotra.nmr.analysis.snr.others.Messages;
import com.solrotra.nmr.analysis.snr.ui.SNRUI;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;

import org.eclipse.draw2d.IFigure;

public class ClearRegionsAction extends DPAbstractAction {

	public static final String ID = "com.solrotra.nmr.analysis.snr.popupactions.ClearRegions";

	public ClearRegionsAction() {
		super();
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.ClearRegionsAction_name);
	}

	@Override
	protected boolean calculateEnabled() {
		if (getWorkbenchPart() == null) {
			return false;
		}
		if (!(getWorkbenchPart() instanceof DiagEditorPage)) {
			return false;
		}
		DiagEditorPage editor = (DiagEditorPage) getWorkbenchPart();
		
		if (ProcessState.CalulateSNR != editor.getWorkSpace().getProcessState()) {
			return false;
		}
		
		if (editor != null && editor.getProcessUI() instanceof SNRUI) {
			SNRUI ui = (SNRUI) editor.getProcessUI();
			SNRFigHandler handler = ui.getSnrFigHandler();
			IFigure feedback = handler.getFeedback();
			IFigure signalFigure = handler.getSignalFigure();
			IFigure noiseFigure = handler.getNoiseFigure();
			// Unlike the calculate action, one visible region is enough here, so a half-drawn
			// selection can still be cleared.
			if ((signalFigure != null && signalFigure.getParent() == feedback) || (noiseFigure != null && noiseFigure.getParent() == feedback)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public void run() {
		SNRUI ui = (SNRUI) (((DiagEditorPage) getWorkbenchPart()).getProcessUI());
		SNRFigHandler handler = ui.getSnrFigHandler();
		// Skips the removal when the SNRUI has no handler.
		if (handler != null) {
			handler.removeFeedbacks();
		}
	}

}
