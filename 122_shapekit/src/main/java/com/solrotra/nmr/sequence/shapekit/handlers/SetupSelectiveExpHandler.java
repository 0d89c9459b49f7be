/*
 * Opens the selective-experiment setup UI in the active graphical editor after three checks on the
 * current data; if any check fails, the handler returns and nothing is shown.
 */
package com.solrotra.nmr.sequence.shapekit.handlers;

import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.sequence.shapekit.view.SetupSelectiveExpsUI;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;

public class SetupSelectiveExpHandler extends DPAbstractHandler {
	@Override
	protected void performExecute(ExecutionEvent event) {
		if (!supporDim1NoArray()) {
			return;
		}
		if (!updateFidSpecShow(true)) {
			return;
		}
		if (!isValidState()) {
			return;
		}
		// The UI is built later on the display thread, after performExecute has returned, and the
		// active editor is looked up at that time.
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				AbstractProcessUI processUI = new SetupSelectiveExpsUI();
				processUI.createPartControl();

				DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
				editor.setProcessUI(processUI);
			}
		});

	}
}
