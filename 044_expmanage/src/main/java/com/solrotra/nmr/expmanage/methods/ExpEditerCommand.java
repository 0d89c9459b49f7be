/*
 * Exposes two script-callable commands, marked with WrapToScript, that queue their work on the SWT
 * UI thread with Display.asyncExec, so each call returns before that work runs. gsedit opens the
 * GsEditer view and logs a localized error if it does not open. rtshim captures the active data
 * set's file and tree paths and fires them to the rtShim listeners.
 */
package com.solrotra.nmr.expmanage.methods;

import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.expmanage.dialog.GsEditer;
import com.solrotra.nmr.expmanage.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

public class ExpEditerCommand {
	private static Logger logger = LoggerFactory.getLogger(ExpEditerCommand.class);

	@WrapToScript
	public void gsedit() {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (!GsEditer.getInstance().OpenGsEditer()) {
					NMRLog.error(Messages.GsEditer_Error_Failed_Open_GsEditer_View);
				}
			}
		});
	}
	
	@WrapToScript
	public void rtshim() {
		// The active ID is read on the caller's thread, before queuing; it is null when no data
		// set is active, and then nothing is fired.
		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null) {
			logger.error("failed to get active workspace id");
			return;
		}

		// Listeners receive the file path first and the tree path second.
		final List<String> listPath = new ArrayList<String>();
		listPath.add(id.filePath);
		listPath.add(id.treePath);

		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				NmrListeners.getInstance().fireRtShim(listPath);
			}
		});
	}
}
