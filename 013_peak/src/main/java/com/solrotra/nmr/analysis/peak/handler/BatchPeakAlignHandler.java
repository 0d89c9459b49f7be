/*
 * Command handler based on DPAbstractHandler whose performExecute takes no action for the
 * execution event.
 */
package com.solrotra.nmr.analysis.peak.handler;

import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;

import org.eclipse.core.commands.ExecutionEvent;

public class BatchPeakAlignHandler extends DPAbstractHandler {

	@Override
	public void performExecute(ExecutionEvent event) {
	}

}
