/*
 * Opens ExternalSettingUI as the active graphical editor's process UI after the data checks pass,
 * then installs a new IntegrationPolicy on each diagram container edit part. Unlike the analyze
 * handlers, it checks no user permission.
 */
package com.solrotra.nmr.qnmr.quantify.handlers;

import java.util.List;

import com.solrotra.nmr.analysis.integration.editpolicy.IntegrationPolicy;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.qnmr.quantify.view.ExternalSettingUI;

import org.eclipse.core.commands.ExecutionEvent;

public class SettingHandler extends DPAbstractHandler{

	@Override
	protected void performExecute(ExecutionEvent event) {
		// Each check runs only when the one before it passes, and any failure ends the command
		// here.
		boolean valid = supporDim1NoArray()&&updateFidSpecShow(true)&&isValidState();
		if(!valid)return;
		@SuppressWarnings("deprecation")
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		AbstractProcessUI settingsUI = new ExternalSettingUI();
		settingsUI.createPartControl();
		editor.setProcessUI(settingsUI);
		
		// The cast assumes the active editor is a DiagEditorPage, and any other editor type throws
		// ClassCastException.
		DiagEditorPage page = (DiagEditorPage) editor;
		List<DiagContainerEditPart> dcepList = page.getDgConEditParts();
		for(DiagContainerEditPart dep : dcepList){
			dep.installEditPolicy("IntegrationPolicy", new IntegrationPolicy());
		}
	}

	
	
}
