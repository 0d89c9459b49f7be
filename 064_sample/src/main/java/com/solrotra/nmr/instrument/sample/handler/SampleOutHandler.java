/*
 * Moves the sample out of the magnet once SampleManager accepts the current system status. It uses
 * the automatic eject when the auto sample changer is enabled and the manual eject otherwise.
 */
package com.solrotra.nmr.instrument.sample.handler;

import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.sample.exp.SampleManager;
import com.solrotra.nmr.instrument.sample.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import org.slf4j.Logger;

public class SampleOutHandler implements INMRGuideProcess {

	private Logger log = LoggerFactory.getLogger(SampleOutHandler.class);

	@Override
	public void execute() {
		if (!SampleManager.getInstance().checkSysStatus()) {
			log.error("the operation is invalid in current system status");
			NMRLog.error(Messages.SampleManager_Error_Operation_IsInvalid_CurrSysStatus);
			return;
		}
		if (CompManager.getInstance().isAutoSampleChangerEnabled()) {
			// The automatic eject returns no result, so only the manual path can report a failure.
			SampleManager.getInstance().aej();
		} else {
			if (!SampleManager.getInstance().ejectByManual()) {
				log.error("failed to eject sample");
				NMRLog.error(Messages.SampleHandler_error_eject_failed);
			}
		}
	}

}
