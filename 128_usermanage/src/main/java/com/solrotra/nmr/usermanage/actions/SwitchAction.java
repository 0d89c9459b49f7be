/*
 * Menu action that switches the workspace by restarting the workbench; its label is either a
 * workspace path or the Other... text.
 */
package com.solrotra.nmr.usermanage.actions;

import com.solrotra.nmr.usermanage.utils.Messages;
import com.solrotra.nmr.usermanage.view.PickWorkspaceDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class SwitchAction extends Action {

	public final static String OTHER = Messages.SwitchAction_other;
	
	public SwitchAction(String title) {
		setText(title);
	}
	
	@Override
	public void run() {
		String workSpacePath = getText();
		PickWorkspaceDialog pwd = new PickWorkspaceDialog(true);
		// For Other..., the picker dialog opens, and a result of 1 is taken as cancel and returns
		// with no restart. For a path, that path is stored as the last workspace instead.
		if(OTHER.equals(workSpacePath)){
			int pick = pwd.open();
			if(pick==1) return;
		}else{
			pwd.setLastWorkSpaceUrl(getText());
		}
		// Releases the database service the dialog took when it was built; after Other... it is already closed.
		pwd.close();
		
		// Restarts only on confirmation; declining keeps whatever was stored above.
		boolean openConfirm = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), 
				Messages.SwitchAction_switchWorkSpace, Messages.SwitchAction_message_confirm); 
		if(openConfirm){
			PlatformUI.getWorkbench().restart();
		}
		super.run();
	}

}
