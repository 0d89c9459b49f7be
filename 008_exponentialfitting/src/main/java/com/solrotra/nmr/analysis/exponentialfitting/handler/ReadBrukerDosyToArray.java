/*
 * Command handler that calls SiltAlgorithm.readBrukerFidToArray directly, without the permission
 * or data checks the other fitting handlers run first.
 */
package com.solrotra.nmr.analysis.exponentialfitting.handler;

import com.solrotra.nmr.analysis.exponentialfitting.silt.algorithm.SiltAlgorithm;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;

import org.eclipse.core.commands.ExecutionEvent;

public class ReadBrukerDosyToArray extends DPAbstractHandler {

	@Override
	protected void performExecute(ExecutionEvent event) {
		SiltAlgorithm.readBrukerFidToArray();
	}
}
