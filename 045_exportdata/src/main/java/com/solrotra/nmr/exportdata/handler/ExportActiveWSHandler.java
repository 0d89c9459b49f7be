/*
 * Exports the workspace currently open in NmrDataCenter. After permission and busy checks it asks
 * the user for target folder, names, vendor and content flags, validates the data for that vendor,
 * then runs exportData in a background Job. The job stores the outcome in the inherited
 * exportResult and schedules ShowResultJob a second later to report it on the UI thread.
 */
package com.solrotra.nmr.exportdata.handler;

import com.solrotra.nmr.common.struct.CommonStruct.DataVendor;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.RepackagingState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.exportdata.language.Messages;
import com.solrotra.nmr.exportdata.ui.ExportDialog;
import com.solrotra.nmr.exportdata.utils.ExportUtils;
import com.solrotra.nmr.io.datainout.common.IoLog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;

import java.io.File;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.UIJob;

public class ExportActiveWSHandler extends AbstractExportHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
    if (!verifyPermission("Export")) return null;
    // Export is refused while either RepackagingState flag is set.
    if (!RepackagingState.repackingFlagIsEmpty()||!RepackagingState.processFlagIsEmpty()) {
        NMRLog.warn("Nmrfile is being process, please try agian later");
        return false;
    }
		
		WorkSpace activeWorkSpace=NmrDataCenter.getInstance().getActiveWorkSpace();
		final NmrDataID id=NmrDataCenter.getInstance().getActiveNmrDataSetID();
		
		if(activeWorkSpace==null){
		    MessageDialog.openWarning(null, Messages.ExportHandler_Msg_Warning, Messages.ExportHandler_Msg_No_WorkSpace_Open);
			return null;
		}
		log.warn("original path: "+NmrDataCenter.getInstance().getActiveNmrDataSetID().filePath);
		log.warn("original file title: "+activeWorkSpace.getTitle());

		ExportDialog dialog = getExportDialog(HandlerUtil.getActiveShell(event));
		if(dialog.open()==Window.OK){
			final String saveDir=dialog.getSaveDir();
			final String expName=dialog.getWsSet();
			final String expNo=dialog.getWs();
			final DataVendor dataVendor=dialog.getDataVendor();
			final boolean exportSpec=dialog.isExportSpec();
			final boolean exportFid=dialog.isExportFid();
			
			WnmrIn in=new WnmrIn();
			in.getAttribute(new File(id.filePath), "", "password");
			
			// Validation runs on the UI thread before any job is scheduled, so invalid data fails
			// without starting background work.
			if(!ExportUtils.checkNmrDataValid(dataVendor,activeWorkSpace)){
			    NMRLog.error(Messages.ExportHandler_Msg_Export_Failed);
				return null;
			}

			// Logging is switched on before the job starts so that messages written during export
			// can appear in ShowResultJob's error dialog.
			IoLog.getInstance().turnOn();
			
			@SuppressWarnings("synthetic-access")
            final UIJob uiJob = new ShowResultJob("");
			Job job = new Job("ExportData"){

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					monitor.beginTask(Messages.ExportHandler_Msg_Export_Data_Progress, IProgressMonitor.UNKNOWN);
					
					// Runs off the UI thread on the final values captured from the dialog;
					// id.filePath is the source file that the wnmr vendors copy.
					exportResult= exportData(saveDir,expName,expNo,dataVendor,exportSpec,exportFid,activeWorkSpace, id.filePath);
					
					// The result job waits 1000 ms before it runs.
					uiJob.schedule(1000);
					return Status.OK_STATUS;
				}
				
			};
			job.schedule();
		}
		return null;
	}

	
	/**
	 * Protected so subclasses can supply another dialog; this one starts from the active data
	 * set's file path.
	 */
	protected ExportDialog getExportDialog(Shell parentShell) {
		return new ExportDialog(parentShell, Messages.ExportDialog_title, NmrDataCenter.getInstance().getActiveNmrDataSetID().filePath);
	}
}
