/*
 * Context-menu action that opens a dialog for editing the SNR regions. It is enabled in the
 * CalulateSNR workspace state whether or not any region is drawn. Running it builds the same
 * five-slot array as the calculate action, with the region ppms followed by the noise width. It
 * passes that array, the editor and the selected observation index to an EditRegionsDialog.
 */
package com.solrotra.nmr.analysis.snr.actions;

import com.solrotra.nmr.analysis.snr.handlers.SNRFigHandler;
import com.solrotra.nmr.analysis.snr.others.Messages;
import com.solrotra.nmr.analysis.snr.ui.EditRegionsDialog;
import com.solrotra.nmr.analysis.snr.ui.SNRUI;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;

import org.eclipse.swt.widgets.Display;

public class EditRegionsAction extends DPAbstractAction {
	
	public static final String ID = "com.solrotra.nmr.analysis.snr.popupactions.EditRegions";

	public EditRegionsAction() {
		super();
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.EditRegionsAction_name);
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
		
		// No region figure is required, so the dialog can be opened before any region is drawn.
		return true;
	}

	@Override
	public void run() {
		DiagEditorPage editor = (DiagEditorPage) getWorkbenchPart();
		// The observation comes from the current selection, not from the handler's target edit
		// part.
		int obsIndex = EditPartUtils.getSelectedIndex();
		SNRUI ui = (SNRUI) editor.getProcessUI();
		SNRFigHandler handler = ui.getSnrFigHandler();
		float[] ppms = handler.getPpms();
		// Same packing as the calculate action: slot 4 is the noise width, and ppms must have at
		// most five entries or arraycopy throws.
		float[] newPPms = new float[5];
		System.arraycopy(ppms, 0, newPPms, 0, ppms.length);
		newPPms[4] = ui.getNoiseWidth();
		// Display.getCurrent is non-null only on the UI thread, where actions run.
		EditRegionsDialog erd = new EditRegionsDialog(Display.getCurrent().getActiveShell(), editor, newPPms, obsIndex);
		erd.open();
	}

}
