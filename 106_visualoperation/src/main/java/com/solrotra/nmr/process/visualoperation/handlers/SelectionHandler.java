/*
 * Makes a new DPSelectionTool the active tool of the active graphical editor and records Selection
 * as the workspace's process state. It does nothing when there is no active editor or isValidState
 * returns false.
 */
package com.solrotra.nmr.process.visualoperation.handlers;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.editor.tools.DPSelectionTool;

import org.eclipse.core.commands.ExecutionEvent;

public class SelectionHandler extends DPAbstractHandler {

	@Override
	public void performExecute(ExecutionEvent event) {

		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		if(editor == null || !isValidState()) {
			return;
		}

		DPSelectionTool tool = new DPSelectionTool();
		editor.getEditDomain().setActiveTool(tool);
		
		editor.getWorkSpace().setProcessState(getProcessState());
		
	}

	/**
	 * performExecute writes this value into the workspace.
	 */
	@Override
	public ProcessState getProcessState() {
		return ProcessState.Selection;
	}
}
