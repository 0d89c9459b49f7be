/*
 * Runs a new PrintAction each time the command executes, then returns null.
 */
package com.solrotra.nmr.process.prints.handlers;

import com.solrotra.nmr.process.prints.action.PrintAction;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * print image handler.
 * 
 * 
 */
public class PrintImageHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		new PrintAction().run();
		return null;
	}
}
