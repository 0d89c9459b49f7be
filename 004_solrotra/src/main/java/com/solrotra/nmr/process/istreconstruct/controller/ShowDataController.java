/*
 * Implements the drawing service by queueing a data dialog on the SWT UI thread, so showData
 * returns at once from any thread.
 */
package com.solrotra.nmr.process.istreconstruct.controller;

import com.solrotra.nmr.common.interfaces.ISwtDrawing;
import com.solrotra.nmr.process.istreconstruct.ui.ShowDataDialog;

import org.eclipse.swt.widgets.Display;

public class ShowDataController implements ISwtDrawing {

	@Override
	public void showData(final float[] data) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				ShowDataDialog dialog = new ShowDataDialog(Display.getCurrent().getActiveShell(), data);
				dialog.open();
			}
		});
	}
}
