/*
 * Handles the save-template command. It looks up the active workspace from the data center, shows
 * a warning and stops when none is open, and otherwise opens the save-template dialog on the
 * active shell.
 */
package com.solrotra.nmr.experiment.template.ui.handlers;

import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.experiment.template.language.Messages;
import com.solrotra.nmr.experiment.template.ui.SaveTemplateDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class SaveTemplateHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = HandlerUtil.getActiveShell(event);
		// 如果无激活的workspace.
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace == null) {
			MessageDialog.openWarning(shell, Messages.saveTemplate, Messages.SaveTemplateHandler_noActiveWks);
			return null;
		}

		SaveTemplateDialog dialog = new SaveTemplateDialog(shell);
		// The dialog result is not examined: the handler returns null however the user closes it,
		// just as it does in the warning case.
		dialog.open();
		return null;
	}
}
