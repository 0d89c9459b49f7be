/*
 * Gets the IExpCreate service from RcpUtils and opens its new-experiment wizard, passing null and
 * the string "Qproton".
 */
package com.solrotra.nmr.qnmr.quantify.handlers;

import com.solrotra.nmr.common.interfaces.IExpCreate;
import com.solrotra.nmr.qnmr.quantify.utils.RcpUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class SetUpExpHandler extends AbstractHandler{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IExpCreate newExp = RcpUtils.getServiceByClass(IExpCreate.class);
		newExp.openNewExpWizard(null,"Qproton");
		// The command result is null, whatever the wizard does.
		return null;
	}
	
}
