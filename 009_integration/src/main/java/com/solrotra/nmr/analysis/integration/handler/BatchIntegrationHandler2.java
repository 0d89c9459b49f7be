/*
 * Runs batch integration on the folder selected in the navigator, with no folder picker. The
 * selection must be a folder; its canonical path, with the user name mapped to the workspace root,
 * seeds the settings dialog. After the dialog is confirmed, a background job runs
 * BatchIntegrateProcess with the chosen settings. Any other selection logs an error and ends the
 * command.
 */
package com.solrotra.nmr.analysis.integration.handler;

import com.solrotra.nmr.analysis.integration.algorithm.BatchIntegrateProcess;
import com.solrotra.nmr.analysis.integration.ui.BatchIntegrationDialog;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.internal.resources.Folder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Display;

public class BatchIntegrationHandler2 extends DPAbstractHandler {

	@Override
	public void performExecute(final ExecutionEvent event) {
		NmrDPLog.proLogger().debug("ManualIntegrationHandler.performExecute() begin");
			if (!verifyPermission("Integration")) {
				return;
			}
			TreeSelection s = (TreeSelection) SelectionUtil.getSelection();
			IPath path = null;
			if (s != null) {
				TreePath[] trees = s.getPaths();
				if (trees.length > 0) {
					Object o = trees[0].getLastSegment();
					// A selected file is not accepted here; only a folder sets the path.
					if (o instanceof Folder) {
						path = ((Folder) o).getFullPath();
					}
				}
			}
			String sourcePath = "";
			if (path != null) {
				// The path is made canonical before the user name is swapped for the workspace
				// root, with quoting so '.' or '$' count literally.
				String filePath = Util.getCanonicalPath(path.toString());
					sourcePath = filePath;
					sourcePath = sourcePath.replaceFirst(Pattern.quote(NmrUser.username), Matcher.quoteReplacement(NmrUser.wksRoot));
					final BatchIntegrationDialog bIntegralDialog = new BatchIntegrationDialog(Display.getCurrent().getActiveShell(), sourcePath);
					if (bIntegralDialog.open() == Dialog.CANCEL) {
						return;
					}
					// Settings are copied into finals on the UI thread before the job starts, so
					// the job never reads the dialog.
					final float normalizeValue = bIntegralDialog.getNormalizedValue();
					final float[] regionRange = bIntegralDialog.getIntegralRange();
					final float[][] excludeRanges = bIntegralDialog.getExcludeRange();
					final float spacing = bIntegralDialog.getSegmentSpacing();
					final String exportFile = bIntegralDialog.getSaveFile();
					final String folderPath = bIntegralDialog.getSourceFolder();
					Job job = new Job("batch integration") {

						@Override
						protected IStatus run(final IProgressMonitor monitor) {

							try {
								BatchIntegrateProcess.batchIntegration(folderPath, exportFile, regionRange, excludeRanges, spacing, normalizeValue);
								NmrDPLog.doubleProInfo("Batch integration is finished.");
							} catch (Exception e) {
								e.printStackTrace();
								NmrDPLog.doubleProError("Batch integration failed! " + e.getMessage());
							}
							// OK is returned even when the integration throws; the failure is only
							// logged.
							return Status.OK_STATUS;
						}
					};
					job.schedule();
					
			} else {
				// Reached when nothing is selected or the first selection is not a folder.
				NmrDPLog.doubleProError("Selected foler is invalid : " + sourcePath);
			}
	}
	
}
