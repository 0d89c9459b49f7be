package com.solrotra.nmr.process.diagram.handlers;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.diagram.tool.CrosshairTool;
import com.solrotra.nmr.process.diagram.views.ExitUI;

import org.eclipse.core.commands.ExecutionEvent;

/**
 * Switches the active editor to the crosshair tool and records the Crosshair state, with an exit
 * panel to leave it. With no graphical editor active, or another mode active, nothing changes.
 */
public class CrosshairHandler extends DPAbstractHandler {

	@Override
	protected void performExecute(ExecutionEvent event) {
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		if (editor != null && isValidState()) {
			editor.getEditDomain().setActiveTool(new CrosshairTool());
			editor.getWorkSpace().setProcessState(getProcessState());
			// the exit panel ends the state and brings the default tool back
			AbstractProcessUI exitUI = new ExitUI("com.solrotra.nmr.process.diagram", "/resource/icos/crosshair25.png",
					getProcessState());
			exitUI.createPartControl();
			editor.setProcessUI(exitUI);
		}
	}

	public ProcessState getProcessState() {
		return ProcessState.Crosshair;
	}

}
