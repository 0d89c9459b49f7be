/*
 * Exports every file found under a user-chosen folder. After permission and busy checks it opens
 * an ExportFolderDialog and collects the file list. It then asks for a password on encrypted
 * files, drops those the user cancels, and exports each remaining ".nmr" file in one background
 * Job. Output keeps the folder structure below the selected folder's parent, and ShowResultJob
 * reports afterwards. A selected project whose name starts with "Automation-" is passed to the
 * dialog as the automation flag.
 */
package com.solrotra.nmr.exportdata.handler;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct.DataVendor;
import com.solrotra.nmr.common.ui.dialogs.VerifyPasswordDialog;
import com.solrotra.nmr.core.datacenter.RepackagingState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.exportdata.language.Messages;
import com.solrotra.nmr.exportdata.ui.ExportFolderDialog;
import com.solrotra.nmr.io.datainout.common.IoLog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.UIJob;

public class ExportFolderHandler extends AbstractExportHandler{
    
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
	    if (!verifyPermission("Export")) return null;
	    if (!RepackagingState.repackingFlagIsEmpty()||!RepackagingState.processFlagIsEmpty()) {
	        NMRLog.warn("Nmrfile is being process, please try agian later");
	        return false;
	    }
	    
	    boolean isAutomationNavigattor = false;
	    String proName=getSelectedProjectName();
	    if(proName!=null&&proName.startsWith("Automation-")){
	        isAutomationNavigattor=true;
	    }
		
		// One reader serves both the password checks here and the workspace reads inside the job.
		final WnmrIn in=new WnmrIn();
		
		ExportFolderDialog dialog=getExportDialog(HandlerUtil.getActiveShell(event),isAutomationNavigattor);

		if(dialog.open()!=Window.OK){
			return null;
		}
		
		final String saveDir=dialog.getSaveDir();
		final String selectDir=dialog.getSelectDirPath();
		final DataVendor dataVendor=dialog.getDataVendor();
		final boolean exportSpec=dialog.isExportSpec();
		final boolean exportFid=dialog.isExportFid();

		IoLog.getInstance().turnOn();
		
		final List<String> allFilePath=dialog.getAllFile(selectDir,false);
		Iterator<String> iterator=allFilePath.iterator();
		// Cancel removes the file through the iterator itself, which avoids a
		// ConcurrentModificationException on the list, and the job then never sees that file.
		while(iterator.hasNext()){
			String file=iterator.next();
			File selectFile=new File(file);
			// not use check verification for wnmr files
			if(dataVendor!=DataVendor.SPINSTUDIOJ&&dataVendor!=DataVendor.SPINSUTIDOJ_EARLIER){
				String passward=in.getAttribute(selectFile,"","password");
				if(passward!=null&&!passward.isEmpty()){
	
					String message=file+"\n"+Messages.ExportDialog_askEnterToContinue;
					VerifyPasswordDialog verifyDialog=new VerifyPasswordDialog(HandlerUtil.getActiveShell(event),selectFile,Messages.ExportDialog_isEncryptedNmrfile,message);
					if(verifyDialog.open()==Window.CANCEL){ //cancel then continue for next file
	
						iterator.remove();
					}
				}
			}
		}

		final UIJob uiJob = new ShowResultJob(""); 
		Job job = new Job("ExportData"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				log.warn("import folder start");
				monitor.beginTask(Messages.ExportHandler_Msg_Export_Data_Progress, IProgressMonitor.UNKNOWN);

				WorkSpace activeWorkSpace;
				File destFile;
				// Paths are made relative to the parent of selectDir so the selected folder's own
				// name stays in the output; a root folder with no parent uses its own path. For
				// example, selectDir "/data/run" and file "/data/run/a/x.nmr" with CSV give
				// dirName "/run/a/x.csv" and destFile saveDir/run/a/x.csv.
				String selectDirPartnt=new File(selectDir).getParent();
				if(selectDirPartnt==null) selectDirPartnt=new File(selectDir).getPath();
				for(String originalFile:allFilePath){
					// Files without the ".nmr" ending are skipped, which also keeps the
					// four-character cut below on that extension.
					if(!originalFile.endsWith(".nmr")) continue;
					File selectFile=new File(originalFile);
					String dirName=originalFile.startsWith(selectDirPartnt)?originalFile.substring(selectDirPartnt.length()):originalFile;
					// Only the trailing ".nmr" extension of the relative path is changed.
					if(dataVendor==DataVendor.CSV){
						dirName=dirName.substring(0,dirName.length()-4)+".csv";
					}else if(dataVendor==DataVendor.TXT){
						dirName=dirName.substring(0,dirName.length()-4)+".txt";
					}
					destFile=new File(saveDir,dirName);
					activeWorkSpace = null;
					// wnmr files are copied directly, so the workspace is only read for other vendors
					if(dataVendor!=DataVendor.SPINSTUDIOJ&&dataVendor!=DataVendor.SPINSUTIDOJ_EARLIER){
	                    try {
	                            // A read failure is printed and leaves the workspace null; for
	                            // third-party vendors exportParty3Data then returns false.
	                            activeWorkSpace=in.readWorkSpaceInNmrFile(selectFile,"","",false, false);
	                            log.warn("original path: "+selectFile);
                    } catch (HDFException e) {
                        e.printStackTrace();
                    }
					}
					// Every file uses experiment number "1", and exportResult is overwritten per
					// file, so ShowResultJob reports the last file's outcome. With no ".nmr"
					// files, exportResult keeps its earlier value.
					exportResult= exportData(destFile.getParent(),destFile.getName(),String.valueOf(1),dataVendor,exportSpec,exportFid,activeWorkSpace, originalFile);
				}
				uiJob.schedule(1000);
				log.debug("import folder end");
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		return null;
	}

	
	/**
	 * ConvertFolderHandler overrides this to supply a conversion dialog.
	 */
	protected ExportFolderDialog getExportDialog(Shell parentShell,boolean isAutomationNavigattor) {
		return new ExportFolderDialog(parentShell,Messages.ExportDialog_title,isAutomationNavigattor);
	}
}
