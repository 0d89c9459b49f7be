/*
 * Runs the export command on the navigator's selected data file. After the permission and busy
 * checks, it resolves the first selected path to a local file and shows an export dialog. It then
 * checks the password and data validity on the UI thread. The export itself runs in a background
 * job that reads the file's workspace, calls exportData, and then schedules a result job.
 * Selections that are not file resources go to the folder export handler.
 */
package com.solrotra.nmr.exportdata.handler;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.dialogs.VerifyPasswordDialog;
import com.solrotra.nmr.core.datacenter.RepackagingState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.exportdata.language.Messages;
import com.solrotra.nmr.exportdata.ui.ExportDialog;
import com.solrotra.nmr.exportdata.utils.ExportUtils;
import com.solrotra.nmr.io.datainout.common.IoLog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;

import java.io.File;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.UIJob;

public class ExportHandler extends AbstractExportHandler {
	/**
	 * Set from the selection on each execute; getExportDialog dereferences it, so it must be
	 * assigned before the dialog is built.
	 */
	File file = null;
	boolean isAutomationNavigattor = false;
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Stops before any selection or dialog work when the "Export" permission is not granted.
		if (!verifyPermission("Export"))
			return null;
		// Refuses to export while either the repackaging flag or the processing flag is set.
		if (!RepackagingState.repackingFlagIsEmpty()
				|| !RepackagingState.processFlagIsEmpty()) {
			NMRLog.warn("Nmrfile is being process, please try agian later");
			return false;
		} else {
			TreeSelection s = null;
			String proName = getSelectedProjectName();
			// Projects whose name starts with "Automation-" take their selection from the
			// automation navigator instead of the regular one.
			if (proName != null && proName.startsWith("Automation-")) {
				 s = (TreeSelection) SelectionUtil.getAutoSelection();
				 isAutomationNavigattor = true;
			} else {
				 s = (TreeSelection) SelectionUtil.getSelection();
			}
			if (s != null) {
				TreePath[] trees =s.getPaths();
				if (trees.length > 0) {
					// Only the first selected path is used; its last segment is the selected node.
					Object o = trees[0].getLastSegment();
					if (o instanceof org.eclipse.core.internal.resources.File) {
						file = ((org.eclipse.core.internal.resources.File) o).getLocation().toFile();
					WnmrIn in = new WnmrIn();
				
						ExportDialog dialog = getExportDialog(HandlerUtil.getActiveShell(event));
				// Cancelling the dialog exports nothing and falls through to return null.
				if (dialog.open() == Dialog.OK) {
					final String saveDir = dialog.getSaveDir();
					final String expName = dialog.getWsSet();
					final String expNo = dialog.getWs();
					final CommonStruct.DataVendor dataVendor = dialog.getDataVendor();
					final boolean exportSpec = dialog.isExportSpec();
					final boolean exportFid = dialog.isExportFid();
					// SPINSTUDIOJ targets skip the password check. For other targets, an encrypted
					// file must be verified first, and cancelling aborts.
					if ((dataVendor!=CommonStruct.DataVendor.SPINSTUDIOJ)&&(dataVendor!=CommonStruct.DataVendor.SPINSUTIDOJ_EARLIER)) {
						String passward = in.getAttribute(file, "", "password");
						if (passward != null && !passward.isEmpty()) {
							String message = file + "\n" + Messages.ExportDialog_askEnterToContinue;
							VerifyPasswordDialog verifyDialog = new VerifyPasswordDialog(HandlerUtil.getActiveShell(event),
									file, Messages.ExportDialog_isEncryptedNmrfile, message);
							if (verifyDialog.open()==Dialog.CANCEL) {
								return false;
							}
						} 
					}
					// Invalid data for the chosen vendor logs an error and aborts before IO
					// logging is turned on or any job is created.
					if (!ExportUtils.checkNmrDataValid(dataVendor, file)) {
						NMRLog.error(Messages.ExportHandler_Msg_Export_Failed);
								return null;
							} else {
								IoLog.getInstance().turnOn();
							}
								UIJob uiJob = new ShowResultJob("");
								// Snapshot of the field, so the background job keeps this run's
								// file even if a later execute reassigns file.
								final File exportFile = file;
								Job job = new Job("ExportData") {
									protected IStatus run(IProgressMonitor monitor) {
										monitor.beginTask(
												Messages.ExportHandler_Msg_Export_Data_Progress,
												IProgressMonitor.UNKNOWN);
										log.warn("original path: "+exportFile.getAbsolutePath());
										WorkSpace workspace = null;
										// For the two SPINSTUDIOJ vendors the workspace stays
										// null; for others a failed read prints the stack trace
										// and the export goes on with a null workspace.
										if ((dataVendor!=CommonStruct.DataVendor.SPINSTUDIOJ)&&(dataVendor!=CommonStruct.DataVendor.SPINSUTIDOJ_EARLIER)) {
											try {
												workspace = new WnmrIn().readWorkSpaceInNmrFile(exportFile,"", "", false, false);
											} catch (HDFException e) {
												e.printStackTrace();
											}
										}
										exportResult=exportData(saveDir, expName, expNo, dataVendor,
												exportSpec, exportFid, workspace,exportFile.getAbsolutePath());
										// The result job is scheduled 1000 ms after exportData
										// returns.
										uiJob.schedule(1000);
										return Status.OK_STATUS;
									}
								};
								job.schedule();

							}
					} else {
						// Any selected node that is not a file resource is handed to the folder
						// export handler with the same event.
						ExportFolderHandler handler = getFolderHandler();
						handler.execute(event);
					}

				}
			}

			return null;
		}
	}
	/**
	 * Overridable so subclasses can supply a differently configured dialog; this default is
	 * prefilled with the selected file's path.
	 */
	protected ExportDialog getExportDialog(Shell parentShell) {
		return new ExportDialog(parentShell, Messages.ExportDialog_title, file.getAbsolutePath());
	}
	protected ExportFolderHandler getFolderHandler() {
		return new ExportFolderHandler();
	}

}
