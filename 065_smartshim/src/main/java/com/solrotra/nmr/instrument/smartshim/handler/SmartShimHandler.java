/*
 * Opens the smart shim view from either of two entry points: the Eclipse command framework calls
 * execute(ExecutionEvent), and the guide process calls execute(), which passes on a null event.
 */
package com.solrotra.nmr.instrument.smartshim.handler;

import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.instrument.smartshim.view.ViewUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.slf4j.Logger;

public class SmartShimHandler extends AbstractHandler implements INMRGuideProcess {
	
	Logger log = LoggerFactory.getLogger(SmartShimHandler.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ViewUtil.showSmartShimView();
		return null;
	}

	@Override
	public void execute() {
		try {
			// A null event is acceptable because the event argument is never read.
			this.execute(null);
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

}
