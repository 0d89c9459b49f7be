/*
 * Script-callable entry, aliased obschannel, that opens the channel-switch dialog for the active
 * data set. The call posts its work to the UI thread and returns at once. There, if a workbench
 * window is active, the data file's "/routings" group is read for the current channel and the
 * receiver-to-channel map. The dialog opens only when both are present; otherwise the user is
 * warned or the error is logged.
 */
package com.solrotra.nmr.process.multiplereceive.handlers;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.multiplereceive.dialog.MultiRecvDialog;
import com.solrotra.nmr.process.multiplereceive.language.Messages;

import java.io.File;
import java.util.Map;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;

public class MultipleReceiveHandler {

	private Logger log = LoggerFactory.getLogger(this.getClass());
	
	@WrapToScript(alias = "obschannel")
	public void multipleReceive() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbench workbench = null;
				try {
					// With no active window this chain throws a NullPointerException, which is
					// swallowed and leaves workbench null.
					workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getWorkbench();
				} catch (Exception ex) {
				}
				if (workbench == null) {
					log.error("IllegalStateException");
					return;
				}
				openMultipleRecvWizard();
			}
		});
	}

	
	private void openMultipleRecvWizard () {
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null) {
			NmrDPLog.doubleProError(Messages.NO_ACTIVE_WS);
			return;
		}
		
		WnmrIn in = new WnmrIn();
		String currChannel = null;
		Map<String, String> fnRecvRelations = null;
		try {
			// A missing routings group, a missing current channel or an empty map is each reported
			// as a single-receiver file.
			if (!in.exists(new File(id.filePath), "/routings")) {
				MessageDialog.openWarning(null, Messages.WARNING, Messages.SINGLE_RECV);
				return;
			}
			currChannel = in.getCurrChannelInNmrFile(new File(id.filePath), "/routings", "", false);
			fnRecvRelations = in.getAllFNInNmrFile(new File(id.filePath), "/routings", "", false);
			if (currChannel == null || fnRecvRelations.isEmpty()) {
				MessageDialog.openWarning(null, Messages.WARNING, Messages.SINGLE_RECV);
				return;
			}
		} catch (HDFException hex) {
			log.error(hex.getMessage());
			return;
		}
		// Display.getCurrent is non-null because this runs inside asyncExec on the UI thread.
		MultiRecvDialog dialog = new MultiRecvDialog(Display.getCurrent().getActiveShell(), id, currChannel, fnRecvRelations);
		dialog.open();
	}
}
