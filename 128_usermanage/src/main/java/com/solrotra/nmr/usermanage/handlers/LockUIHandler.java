/*
 * Command handler that opens the lock-UI dialog, with no parent shell, each time the command runs;
 * it always returns null to the command framework.
 */
package com.solrotra.nmr.usermanage.handlers;

import com.solrotra.nmr.usermanage.view.LockUIDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * 
 * lock ui
 *
 */
public class LockUIHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		LockUIDialog lockUIDialog = new LockUIDialog(null);
        lockUIDialog.open();
		return null;
	}

}
