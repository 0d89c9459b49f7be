/*
 * Handles the import command: after the license and "Mapper" permission checks, it offers to close
 * an open measurement view and asks for an experiment folder, which it records in
 * ImportMagneticManager. If the folder passes checkFile, ReadFile loads its field map files into
 * MagneticDataManager and the mapper view is shown; otherwise an error box appears. The last
 * chosen folder becomes the next dialog's starting point.
 */
package com.solrotra.nmr.mapper.handler;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.mapper.language.Messages;
import com.solrotra.nmr.mapper.manager.ImportMagneticManager;
import com.solrotra.nmr.mapper.manager.MagneticDataManager;
import com.solrotra.nmr.mapper.manager.MapperManager;
import com.solrotra.nmr.mapper.view.ViewUtil;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class ImportMapperHandler extends AbstractHandler {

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
		
		// 如果测量页面存在，则先关闭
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
		
		directoryDialog.setText(Messages.ImportDialog_selectDialog_title);
		directoryDialog.setMessage(Messages.Please_elect_the_measurement_experiment_folder);

		String path = ImportMagneticManager.getInstance().getLastSelectFilePath();
		if (path == null) {
			// With no earlier selection the dialog starts at drive C:.
			directoryDialog.setFilterPath("C:");
		} else {
			directoryDialog.setFilterPath(path);
		}

		String filePath = directoryDialog.open();
		
		// Each import sets the flag true; NewMapperHandler sets it false. Cancelling the dialog
		// keeps the last path.
		if (filePath != null) {
			// The path and flag are stored before checkFile runs, so they stay set even when the
			// folder is rejected.
			ImportMagneticManager.getInstance().setLastSelectFilePath(filePath);
			ImportMagneticManager.getInstance().setFilePath(filePath);
			ImportMagneticManager.getInstance().setFlag(true);
			if(checkFile(filePath) == false){
				MessageBox messageBox = new MessageBox(shell);				  	
				messageBox.setMessage(Messages.Error_in_importing_file);
				messageBox.open();
			}else{
				ReadFile(filePath);

				ViewUtil.ShowMapperView();
			}

		}

		return null;
	}
	
	
	/**
	 * Reads the "fieldmap" subfolder of the chosen experiment; without that subfolder nothing is
	 * loaded and initDiffFieldMap is not called.
	 */
	private void ReadFile(String fileName){
		File project = new File(fileName,"fieldmap");
		
		if(project.exists() == false)
			return;
		
		File[] fieldmap = project.listFiles();
		
		MagneticDataManager mag = MagneticDataManager.getInstance();
		
		// Each recognised entry maps to fixed slot numbers for readMagneticData:
		// "magnetfieldmap.xml" goes to 7, and the "ZX", "X1" and "Z0" folders send their
		// minus/plus files to 1/2, 3/4 and 8/9; other entries are ignored.
		for(File field_file : fieldmap){
			if(field_file.getName().equals("magnetfieldmap.xml")){
				mag.readMagneticData(field_file.getPath(), 7);
			}
			
			if(field_file.getName().equals("ZX")){
				File neg = new File(field_file,"ZX-.xml");
				File pos = new File(field_file,"ZX+.xml");
 				mag.readMagneticData(neg.getPath(), 1);
				mag.readMagneticData(pos.getPath(), 2);
			}
			
			if(field_file.getName().equals("X1")){
				File neg = new File(field_file,"X1-.xml");
				File pos = new File(field_file,"X1+.xml");
				mag.readMagneticData(neg.getPath(), 3);
				mag.readMagneticData(pos.getPath(), 4);
			}
			
			if(field_file.getName().equals("Z0")){
				File neg = new File(field_file,"Z0-.xml");
				File pos = new File(field_file,"Z0+.xml");
				mag.readMagneticData(neg.getPath(), 8);
				mag.readMagneticData(pos.getPath(), 9);
			}			
		}
		
		// Placed after the loop so it runs once per import, following every readMagneticData call.
		mag.initDiffFieldMap();
	}
	
	private boolean checkFile(String filename){
		
		// Takes the text after the last dot of the folder path, so "D:\data\run1.mpr" gives "mpr";
		// a path with no dot is compared in full.
		String fileType = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
		if(fileType.equalsIgnoreCase("mpr") == false)
			return false;
						
		// The extension test ignores case, so ".MPR" folders also pass, and the final verdict then
		// comes from MagneticDataManager.checkSampingParamsCorrected.
		return MagneticDataManager.getInstance().checkSampingParamsCorrected();
	}

}
