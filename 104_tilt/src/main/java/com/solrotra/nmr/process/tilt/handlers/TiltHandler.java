/*
 * Menu command handler that opens the tilt dialog once the file-lock, two-dimensional processing
 * support, display update, state and permission checks pass in that order; the first failing check
 * ends the command.
 */
package com.solrotra.nmr.process.tilt.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.tilt.ui.TiltDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.HandlerUtil;

public class TiltHandler extends DPAbstractHandler {
	public void performExecute(ExecutionEvent event) {
		NmrDPLog.proLogger().debug("TiltHandler.performExecute() begin");

		if (!verifyFileLock() || 
		    !support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_2}) || 
		    !updateFidSpecShow(true) || 
		    !isValidState() || 
		    !verifyPermission("Tilt")) {
			return;
		}

		// The dialog is queued with asyncExec, so the end message is logged before the dialog
		// opens.
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				TiltDialog dialog = new TiltDialog(HandlerUtil.getActiveShell(event));
				dialog.open();
			}
		});

		NmrDPLog.proLogger().debug("TiltHandler.performExecute() end");
	}

	
}
