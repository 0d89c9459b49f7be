/*
 * Moves a sample into the magnet once SampleManager confirms that the system status allows it.
 * With the auto sample changer enabled, the user picks a slot in a dialog and the automatic inject
 * runs for that slot; otherwise a manual inject runs. Either path selects the solvent only after a
 * successful inject.
 */
package com.solrotra.nmr.instrument.sample.handler;

import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.sample.dialog.SelectSampleSlotDialog;
import com.solrotra.nmr.instrument.sample.exp.SampleManager;
import com.solrotra.nmr.instrument.sample.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.jface.window.Window;
import org.slf4j.Logger;

public class SampleInHandler implements INMRGuideProcess {

	private Logger log = LoggerFactory.getLogger(SampleInHandler.class);

	@Override
	public void execute() {
		if (!SampleManager.getInstance().checkSysStatus()) {
			log.error("the operation is invalid in current system status");
			NMRLog.error(Messages.SampleManager_Error_Operation_IsInvalid_CurrSysStatus);
			return;
		}
		if (CompManager.getInstance().isAutoSampleChangerEnabled()) {
			SelectSampleSlotDialog selectSlot = new SelectSampleSlotDialog(null);
			// Closing or cancelling the dialog leaves the sample untouched, and a failed automatic
			// inject is not logged here.
			if (selectSlot.open() == Window.OK) {
				if (SampleManager.getInstance().aij(selectSlot.getSlot())) {
					SampleManager.getInstance().selSolvent();
				}
			}
		} else {
			if (SampleManager.getInstance().injectByManual()) {
				SampleManager.getInstance().selSolvent();
			} else {
				log.error("failed to inject sample");
				NMRLog.error(Messages.SampleHandler_error_inject_failed);
			}
		}

	}
}
