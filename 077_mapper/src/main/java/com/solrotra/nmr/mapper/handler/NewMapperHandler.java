/*
 * Handles the new-experiment command. It runs the same license and permission checks and offers to
 * close an open measurement view. It then asks for a parent folder and a project name, creates a
 * "<name>.mpr" folder there and opens the mapper view on it. The created path is stored in
 * ImportMagneticManager as both the current and last selected path, with the flag set to false.
 */
package com.solrotra.nmr.mapper.handler;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.mapper.language.Messages;
import com.solrotra.nmr.mapper.manager.ImportMagneticManager;
import com.solrotra.nmr.mapper.manager.MapperManager;
import com.solrotra.nmr.mapper.view.ViewUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class NewMapperHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (!MapperManager.getInstance().checkLicense())
			return null;

		if (!UserPermissionsUtil.hasPermissions("Mapper"))
		{
			UILogs.error(UserPermissionsUtil.getPermisLog());
			return null;
		}


		Shell shell = Display.getDefault().getActiveShell();

		//如果测量页面存在，则先关闭
		if (ViewUtil.getMapperView() != null) {
			MessageBox b = new MessageBox(shell, SWT.ICON_QUESTION
					| SWT.YES | SWT.NO);

			b.setMessage(Messages.Do_you_want_to_close_the_current_measurement_page);

			int ret = b.open();
			if(ret == SWT.NO)
				return null;

			ViewUtil.closeMapperView();
		}
		
		DirectoryDialog directoryDialog = new DirectoryDialog(shell);		
		directoryDialog.setText(Messages.New_measurement_experiment);
		directoryDialog.setMessage(Messages.Create_magnetic_field_measurement_file);
		String path = ImportMagneticManager.getInstance().getLastSelectFilePath();
		if (path == null) {
			directoryDialog.setFilterPath("C:");
		} else {
			// A last path that is itself a .mpr project is cut back to its parent, e.g.
			// "D:\exp\Mapper_1.mpr" becomes "D:\exp", so the dialog opens beside that project.
			if (path.endsWith(".mpr"))
			{
				path = path.substring(0, path.lastIndexOf(File.separator));
			}
			directoryDialog.setFilterPath(path);
		}

		String filePath = directoryDialog.open();
				
		// Cancelling the folder dialog ends the command with no changes.
		if(filePath == null){
			return null;		  	
		}
				
		Date now = new Date();
		SimpleDateFormat df = null;
		df = new SimpleDateFormat("yyyy-MM-dd_HH-mm");			  			
		String name = df.format(now);
		
		// The suggested name is "Mapper_" plus the current time in the yyyy-MM-dd_HH-mm pattern;
		// no validator is passed, so any entered text is accepted.
		InputDialog dialog = new InputDialog(shell, Messages.New_measurement_experiment, Messages.Project_name, "Mapper_" + name, null);
		if(dialog.open() == Dialog.OK){
			// The ".mpr" suffix is what ImportMapperHandler's checkFile requires, so projects
			// created here can be imported later.
			File  newProj = new File(filePath + "//" + dialog.getValue() + ".mpr");
			newProj.mkdirs();
			
			ImportMagneticManager.getInstance().setFilePath(newProj.getPath());
			ImportMagneticManager.getInstance().setLastSelectFilePath(newProj.getPath());
			ImportMagneticManager.getInstance().setFlag(false);
			
			ViewUtil.ShowMapperView();
			
		}
		
		
		return null;
	}
}
