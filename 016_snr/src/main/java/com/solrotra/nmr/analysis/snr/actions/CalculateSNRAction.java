/*
 * Context-menu action that starts the SNR calculation in the diagram editor. It is enabled only
 * while the workspace is in the CalulateSNR state and both the signal and the noise figures hang
 * on the handler's feedback layer. Running it packs the region ppm values and the noise width into
 * a five-slot array. It then finds the target trace and observation number and passes them to
 * JsSnrCommand.calculateSino.
 */
package com.solrotra.nmr.analysis.snr.actions;

import com.solrotra.nmr.analysis.snr.handlers.SNRFigHandler;
import com.solrotra.nmr.analysis.snr.jscommands.JsSnrCommand;
import com.solrotra.nmr.analysis.snr.others.Messages;
import com.solrotra.nmr.analysis.snr.ui.SNRUI;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;

import org.eclipse.draw2d.IFigure;

public class CalculateSNRAction extends DPAbstractAction {

	public final String ID = "com.solrotra.nmr.analysis.snr.popupactions.CalculateSNR";

	public CalculateSNRAction(){
		super();
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.CalculateSNRAction_name);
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
		
		// Gates the action on the workspace state; in any other state the SNR figures are not
		// consulted.
		if (ProcessState.CalulateSNR != editor.getWorkSpace().getProcessState()) {
			return false;
		}
		
		if (editor != null && editor.getProcessUI() instanceof SNRUI) {
			SNRUI ui = (SNRUI) editor.getProcessUI();
			SNRFigHandler handler = ui.getSnrFigHandler();
			IFigure feedback = handler.getFeedback();
			IFigure signalFigure = handler.getSignalFigure();
			IFigure noiseFigure = handler.getNoiseFigure();
			// both the signal and the noise region must be shown
			if ((signalFigure != null && signalFigure.getParent() == feedback) && (noiseFigure != null && noiseFigure.getParent() == feedback)) {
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
		// These casts rely on calculateEnabled having checked the editor type and the SNRUI.
		SNRUI ui = (SNRUI) (((DiagEditorPage) getWorkbenchPart()).getProcessUI());
		SNRFigHandler handler = ui.getSnrFigHandler();
		float[] ppms =  handler.getPpms();
		// Slot 4 always receives the noise width, so ppms {a,b,c,d} becomes {a,b,c,d,w}; a shorter
		// ppms leaves zeros, and one longer than five makes arraycopy throw.
		float[] newPPms = new float[5];
		System.arraycopy(ppms, 0, newPPms, 0, ppms.length);
		newPPms[4] = ui.getNoiseWidth();
		
		// Uses the handler's own target part first and falls back to EditPartUtils only when the
		// handler has none.
		DiagEditPart diagEditPart = handler.getTargetEditPart();

        if (null == diagEditPart) {
            diagEditPart = EditPartUtils.getTargetDiagEditPart();
        }
		
		if (diagEditPart == null) {
			NmrDPLog.doubleProError(Messages.JsSnrCommand_calSnrError);
			return;
		}
		DiagData diagData = (DiagData) diagEditPart.getModel();
		// The observation index is the number of the DiagContainer that owns the trace, so the
		// model's parent must be a DiagContainer.
		int obsIndex = ((DiagContainer)diagData.getParent()).getNo();
		JsSnrCommand.calculateSino(diagData.getTrace(), newPPms, obsIndex);
	}

}
