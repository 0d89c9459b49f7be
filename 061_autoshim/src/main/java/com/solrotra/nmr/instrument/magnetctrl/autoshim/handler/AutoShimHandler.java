/*
 * Command handler that, when the command runs, opens the auto shim view through ViewUtil and
 * returns null because the command produces no result value.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.handler;

import com.solrotra.nmr.instrument.magnetctrl.autoshim.view.ViewUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.slf4j.Logger;

/**
 * AutoShimHandler handle the command of auto shim.
 *
 */
public class AutoShimHandler extends AbstractHandler {

	Logger logger = LoggerFactory.getLogger(AutoShimHandler.class);

	public AutoShimHandler() {

	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ViewUtil.showAutoShimView();
		return null;
	}

}
