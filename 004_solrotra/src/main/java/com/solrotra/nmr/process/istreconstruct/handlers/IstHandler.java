/*
 * Command handler that later, on the UI thread, opens the IST reconstruction dialog. It does so
 * only when the file lock, NUS permission, 2D acquisition support and valid-state checks all pass,
 * evaluated in that order with short-circuiting.
 */
package com.solrotra.nmr.process.istreconstruct.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.istreconstruct.ui.IstReconstructDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;

public class IstHandler extends DPAbstractHandler {

	public IstHandler() {
	}

	@Override
	public void performExecute(ExecutionEvent event) {
		Display.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (verifyFileLock() && verifyPermission("NUS")
						&& support(CommonStruct.ParaType.ACQU,
								new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_2})
						&& isValidState()) {
					IstReconstructDialog istDialog = new IstReconstructDialog(null);
					istDialog.open();
				}
			}
		});
	}
}
