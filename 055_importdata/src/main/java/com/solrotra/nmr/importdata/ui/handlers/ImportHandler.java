/*
 * Runs the import command: it checks the "Import" permission and, only when that is granted,
 * builds an ImportWizard from the workbench and the current structured selection and shows it in a
 * dialog over the active shell. A denied check logs a warning and returns without opening
 * anything.
 */
package com.solrotra.nmr.importdata.ui.handlers;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.importdata.ui.wizard.ImportWizard;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class ImportHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(!verifyPermission("Import")){
			return null;
		}
		
		ImportWizard wizard=new ImportWizard();
		wizard.init(PlatformUI.getWorkbench(),SelectionUtil.getStructuredSelection());
		WizardDialog dialog=new WizardDialog(HandlerUtil.getActiveShell(event),wizard);
		// create() builds the dialog's controls before open() shows them.
		dialog.create();
		dialog.open();
		return null;
	}
	
	
	/**
	 *	验证是否具有对应权限
	 */
	protected boolean verifyPermission(String processName){
		// The warning text from getPermisLog is logged only on denial, so a granted check writes
		// nothing.
		boolean result=UserPermissionsUtil.hasPermissions(processName);
		if(!result){
			NMRLog.warn(UserPermissionsUtil.getPermisLog());
		}
		return result;
	}

}
