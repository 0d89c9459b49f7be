/*
 * Handles the command that starts adding an illustration to the active diagram. It first checks
 * the file lock, the supported dimension and the process state, then switches to the FID/spectrum
 * page. After that it queues UI work that installs either the 1D or the 2D illustration tool on
 * the active graphical editor. The choice depends on the dimension recorded in the workspace
 * parameters. The queued work then puts the workspace into the AddIllustration state and installs
 * an exit panel.
 */
package com.solrotra.nmr.process.diagram2d.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.diagram.tool.IllustrationTool;
import com.solrotra.nmr.process.diagram.views.ExitUI;
import com.solrotra.nmr.process.diagram2d.tools.IllustrationTool2D;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;

public class IllustrationHandler2D extends DPAbstractHandler {

	@Override
	public void performExecute(ExecutionEvent event) {

		// The checks run in order and short-circuit, so a failed lock check skips the rest of the
		// work.
		if (!verifyFileLock() || !supporDim12NoArray() || !isValidState()) {
			return;
		}

		switchFidSpecPage();

		// The work is queued on the UI thread, so it runs after the current event handling,
		// including the page switch above, has finished.
		Display.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
				WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
				
				CommonStruct.Dimension dim = null;
				// Only editors of type 0 are handled; any other editor gets no tool, no state
				// change and no panel.
				if (editor != null && editor.getEditorType() == 0) {
					// Spectrum views read processed parameters, and other views read acquisition
					// parameters.
					if (isSpec()) {
						dim = ws.getDimension(CommonStruct.ParaType.PROC);
					} else {
						dim = ws.getDimension(CommonStruct.ParaType.ACQU);
					}
					
					// For dimensions other than 1 or 2, no tool is set, but the state and exit
					// panel below are still installed.
					if(dim == CommonStruct.Dimension.DIM_1){
						IllustrationTool illustrationTool = new IllustrationTool();
						editor.getEditDomain().setActiveTool(illustrationTool);
						
					} else if (dim == CommonStruct.Dimension.DIM_2){
								IllustrationTool2D illustrationTool2D = new IllustrationTool2D();
								editor.getEditDomain().setActiveTool(illustrationTool2D);
							
					}
					
					editor.getWorkSpace().setProcessState(getProcessState());
					// The panel receives the same process state as the workspace, so both refer to
					// AddIllustration.
					AbstractProcessUI exitUI = new ExitUI(
							"com.solrotra.nmr.process.diagram",
							"/resource/icos/illustration25.png",
							getProcessState());
					exitUI.createPartControl();
					editor.setProcessUI(exitUI);
				}
			}
		});

	}

	@Override
	public ProcessState getProcessState() {
		return ProcessState.AddIllustration;
	}

}
