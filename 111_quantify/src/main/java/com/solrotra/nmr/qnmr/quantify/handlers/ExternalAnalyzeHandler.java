/*
 * Opens the external quantification view on the active graphical editor, once the current data and
 * the user's "qNMR (External)" permission both pass. It builds a QuantifyUI, sets it as the
 * editor's process UI and installs a new IntegrationPolicy on each diagram container edit part.
 */
package com.solrotra.nmr.qnmr.quantify.handlers;

import java.util.List;

import com.solrotra.nmr.analysis.integration.editpolicy.IntegrationPolicy;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.qnmr.quantify.view.QuantifyUI;

import org.eclipse.core.commands.ExecutionEvent;

public class ExternalAnalyzeHandler extends DPAbstractHandler{

	@Override
	protected void performExecute(ExecutionEvent event) {
		// The && chain stops at the first failure, so updateFidSpecShow(true) runs only if
		// supporDim1NoArray passes, and any failure ends the command without a message here.
		boolean valid = supporDim1NoArray()&&updateFidSpecShow(true)&&isValidState();
		if(!valid)return;
		// A missing permission is logged through UILogs and leaves the editor unchanged.
		if(!UserPermissionsUtil.hasPermissions("qNMR (External)")){
			UILogs.error(UserPermissionsUtil.getPermisLog());
			return;
		}
		@SuppressWarnings("deprecation")
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		// Differs from InternalAnalyzeHandler in the permission and the argument to QuantifyUI.
		AbstractProcessUI externalAnalyzeUI = new QuantifyUI(6);
		externalAnalyzeUI.createPartControl();
		editor.setProcessUI(externalAnalyzeUI);
		 
		// The cast expects the active editor to be a DiagEditorPage, and throws ClassCastException
		// if it is not.
		DiagEditorPage page = (DiagEditorPage) editor;
		List<DiagContainerEditPart> dcepList = page.getDgConEditParts();
		for(DiagContainerEditPart dep : dcepList){
			dep.installEditPolicy("IntegrationPolicy", new IntegrationPolicy());
		}
		
	}

}
