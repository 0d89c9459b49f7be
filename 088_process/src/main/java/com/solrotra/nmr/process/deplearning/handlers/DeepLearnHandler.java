/*
 * Opens the deep-learning reconstruction dialog only after four checks pass in order: the file
 * lock, acquisition parameters in 2D or 3D, a valid state, and the "NUS" permission. If any check
 * fails, the command returns without showing anything.
 */
package com.solrotra.nmr.process.deplearning.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.deplearning.ui.DeepLearningDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;

public class DeepLearnHandler extends DPAbstractHandler {

	@Override
	public void performExecute(ExecutionEvent event)
	{
		if(!super.verifyFileLock())
			return;
		if(!super.support(CommonStruct.ParaType.ACQU, new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_2,CommonStruct.Dimension.DIM_3})) 
			return;
		if(!super.isValidState())
			return;
		if(!super.verifyPermission("NUS"))
			return;
	     // The dialog is queued with asyncExec, so it opens later on the UI thread rather than
	     // inside this call, and it has no parent shell.
	     Display.getCurrent().asyncExec(new Runnable(){

			@Override
			public void run() 
			{	
				DeepLearningDialog dlDialog = new DeepLearningDialog(null,DeepLearningDialog.OpenMode.Normal);
				dlDialog.open();
			}			 
		 });
		 
	}	  
}
