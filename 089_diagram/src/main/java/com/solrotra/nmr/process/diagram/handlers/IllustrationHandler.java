/*
 * Puts the active editor into illustration mode. Once the file lock, dimension and state checks
 * pass and the page is switched, it installs IllustrationTool, records AddIllustration as the
 * process state and shows an exit panel for leaving the mode.
 */
package com.solrotra.nmr.process.diagram.handlers;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.diagram.tool.IllustrationTool;
import com.solrotra.nmr.process.diagram.views.ExitUI;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * 添加说明。
 * 
 *
 */
public class IllustrationHandler extends DPAbstractHandler {

	@Override
	public void performExecute(ExecutionEvent event) {
		// All three checks must pass; if any fails, the command does nothing.
		if (!(verifyFileLock() && supporDim1NoArray() && isValidState())) {
			return;
		}

		switchFidSpecPage();

		// Display.getCurrent() is null off the UI thread, so this must run on it; the editor is
		// looked up only when the runnable runs, after switchFidSpecPage.
		Display.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
				// Only an editor whose type is 0 takes the tool; otherwise the deferred run does
				// nothing.
				if (editor == null || editor.getEditorType() != 0) {
					return;
				}

				IllustrationTool tool = new IllustrationTool();
				editor.getEditDomain().setActiveTool(tool);
				editor.getWorkSpace().setProcessState(getProcessState());
				AbstractProcessUI processUI = new ExitUI("com.solrotra.nmr.process.diagram", "/resource/icos/illustration25.png", getProcessState());
				processUI.createPartControl();
				editor.setProcessUI(processUI);
			}
		});
	}

	public ProcessState getProcessState() {
		return ProcessState.AddIllustration;
	}
}
