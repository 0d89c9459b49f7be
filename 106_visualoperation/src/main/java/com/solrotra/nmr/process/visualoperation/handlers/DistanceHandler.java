/*
 * Starts the distance-measuring mode. After switching to the FID/spectrum page, it installs the
 * distance tool that matches the spectrum editor type, puts the workspace into the Distance
 * process state and shows an exit panel for that state.
 */
package com.solrotra.nmr.process.visualoperation.handlers;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.views.ExitUI;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.visualoperation.utils.DistanceTool;
import com.solrotra.nmr.process.visualoperation.utils.DistanceTool2D;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.gef.EditDomain;
import org.eclipse.swt.widgets.Display;

public class DistanceHandler extends DPAbstractHandler {

	@Override
	protected void performExecute(ExecutionEvent event) {
		if (!isValidState()) {
			return;
		}
		// -- 切换FID/谱图页面 --
		switchFidSpecPage();

		// Queued with asyncExec so the active editor is looked up after the events queued by the
		// page switch. Display.getCurrent only returns a display when called on the UI thread.
		Display.getCurrent().asyncExec(new Runnable() {

			@Override
			public void run() {
				DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
				EditDomain editDomain = editor.getEditDomain();
                // Only spectrum pages get a distance tool. On an FID page the current tool stays,
                // yet the process state and exit panel below are still set.
                if (editor instanceof DiagEditorPage && editor.isSpec()) {
                    editDomain.setActiveTool(new DistanceTool());
                } else if (editor instanceof DiagEditorPage2D && editor.isSpec()) {
                     editDomain.setActiveTool(new DistanceTool2D());
                }

				editor.getWorkSpace().setProcessState(getProcessState());
				AbstractProcessUI ui = new ExitUI("com.solrotra.nmr.process.visualoperation",
						"/resource/icons/distance25.png", getProcessState());
				ui.createPartControl();
				editor.setProcessUI(ui);
			}

		});

	}
	
	@Override
	public ProcessState getProcessState() {
		return ProcessState.Distance;
	}

}
