/*
 * Handles the register command: it checks the host ID first and opens RegistDialog on the active
 * shell only when a usable ID came back.
 */
package com.solrotra.nmr.register.ui;

import com.solrotra.nmr.register.InfoProceUtil;
import com.solrotra.nmr.register.ui.language.Messages;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class RegistHandler extends AbstractHandler {
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		String info = InfoProceUtil.getHardInfo();
		// A null ID means the information could not be read, while the literal "Error" is reported
		// as needing root rights.
		if(info==null){
			infoBox(Messages.GetInfoError,MessageDialog.ERROR);
			return null;
		}
		else if(info.equals("Error")){
			infoBox(Messages.RegistrtNeedRoot, MessageDialog.ERROR);
			return null;
		}
		RegistDialog registShow = new RegistDialog(Display.getDefault().getActiveShell());
		registShow.open();
		
		return null;
	}
	
	public void infoBox(String message,int type) 
	{
		MessageDialog md = new MessageDialog(Display.getDefault().getActiveShell(),
				null, null, message, type,
				new String[] { Messages.RegistShow_button }, 0);
		
		// The shell is created before open when it does not exist yet.
		if (md.getShell() == null)
			md.create();
		md.open();
	}
}
