/*
 * Command handler whose execute returns null and does nothing else.
 */
package com.solrotra.nmr.process.prints.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * 显示隐藏线hanler.
 * 
 * 
 */
public class ShowAxisHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		return null;
	}
}
