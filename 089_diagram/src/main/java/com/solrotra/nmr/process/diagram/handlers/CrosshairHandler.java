package com.solrotra.nmr.process.diagram.handlers;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.diagram.tool.CrosshairTool;

import org.eclipse.core.commands.ExecutionEvent;

/**
 * Switches the active editor to the crosshair tool and records the Crosshair state. With no
 * graphical editor active, nothing changes.
 */
public class CrosshairHandler extends DPAbstractHandler {

	@Override
	protected void performExecute(ExecutionEvent event) {
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		if (editor != null) {
			editor.getEditDomain().setActiveTool(new CrosshairTool());
			editor.getWorkSpace().setProcessState(getProcessState());
		}
	}

	public ProcessState getProcessState() {
		return ProcessState.Crosshair;
	}

}
