/*
 * Turns an Eclipse command into a sample inject or eject on the shared SampleManager, choosing the
 * action by the command's name. A successful inject is followed by solvent selection. A failed
 * inject or eject is written both to NMRLog and to the class logger. The no-argument guide-process
 * entry does nothing.
 */
package com.solrotra.nmr.instrument.sample.handler;

import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.sample.exp.SampleManager;
import com.solrotra.nmr.instrument.sample.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.slf4j.Logger;

/**
 * 样品移入/移出处理类.
 */
public class SampleHandler extends AbstractHandler implements INMRGuideProcess {

	private Logger log = LoggerFactory.getLogger(SampleHandler.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// The name must be exactly "Inject" or "Eject", case included; any other name is only
			// logged.
			if (event.getCommand().getName().equals("Inject")) {
				if (SampleManager.getInstance().inject()) {
					SampleManager.getInstance().selSolvent();
				} else {
					NMRLog.error(Messages.SampleHandler_error_inject_failed);
					log.error("failed to inject sample");
				}
			} else {
				if (event.getCommand().getName().equals("Eject")) {
					if (!SampleManager.getInstance().eject()) {
						NMRLog.error(Messages.SampleHandler_error_eject_failed);
						log.error("failed to eject sample");
					}
				} else {
					log.error("not found the command name Inject or Eject");
				}
			}
		} catch (NotDefinedException e) {
			// getName throws when the command is not defined; the handler logs this and still
			// returns null.
			log.error("failed to execute sample command");
		}
		return null;
	}

	@Override
	public void execute() {

	}
}
