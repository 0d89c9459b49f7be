/*
 * Runs batch integration over a folder the user picks. The navigator selection seeds a folder
 * picker, then a settings dialog collects the integral range, excluded ranges, segment spacing,
 * normalization value, output file and source folder. A background job passes these to
 * BatchIntegrateProcess. Cancelling either dialog ends the command with no work done.
 */
package com.solrotra.nmr.analysis.integration.handler;

import com.solrotra.nmr.analysis.integration.algorithm.BatchIntegrateProcess;
import com.solrotra.nmr.analysis.integration.ui.BatchIntegrationDialog;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.dialogs.ContainerSelectionDialog;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.internal.resources.File;
import org.eclipse.core.internal.resources.Folder;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Display;

public class BatchIntegrationHandler extends DPAbstractHandler {

	@Override
	public void performExecute(final ExecutionEvent event) {
		NmrDPLog.proLogger().debug("ManualIntegrationHandler.performExecute() begin");
		// Without the Integration permission nothing else runs.
		if (!verifyPermission("Integration")) {
			return;
		}
		TreeSelection s = (TreeSelection) SelectionUtil.getSelection();
		IPath path = null;
		if (s != null) {
			TreePath[] trees = s.getPaths();
			if (trees.length > 0) {
				// Only the last segment of the first selected path is used: a folder gives its own
				// path, a file gives its parent container's path, and anything else leaves the
				// path null.
				Object o = trees[0].getLastSegment();
				if (o instanceof Folder) {
					path = ((Folder) o).getFullPath();
				} else if (o instanceof File) {
					IContainer container = ((File) o).getParent();
					path = container.getFullPath();
				}
			}
		}
		String sourcePath = "";
		if (path != null) {
			sourcePath = path.toString();
		} else {
			// With no usable selection the picker starts at the workspace root.
			sourcePath = NmrUser.wksRoot;
		}
		ContainerSelectionDialog dialog = new ContainerSelectionDialog(Display.getCurrent().getActiveShell(), "", "", sourcePath);
		if (dialog.open() == Dialog.CANCEL) {
			return;
		}
		sourcePath = dialog.getResultPath();
		// The first occurrence of the user name in the chosen path is replaced by the workspace
		// root; Pattern.quote and quoteReplacement make characters such as '.' or '$' in either
		// value count literally.
		sourcePath = sourcePath.replaceFirst(Pattern.quote(NmrUser.username), Matcher.quoteReplacement(NmrUser.wksRoot));
		final BatchIntegrationDialog bIntegralDialog = new BatchIntegrationDialog(Display.getCurrent().getActiveShell(), sourcePath);
		if (bIntegralDialog.open() == Dialog.CANCEL) {
			return;
		}
		// All settings are read from the dialog on the UI thread and held in final locals, so the
		// job thread never touches the dialog.
		final float normalizeValue = bIntegralDialog.getNormalizedValue();
		final float[] regionRange = bIntegralDialog.getIntegralRange();
		final float[][] excludeRanges = bIntegralDialog.getExcludeRange();
		final float spacing = bIntegralDialog.getSegmentSpacing();
		final String exportFile = bIntegralDialog.getSaveFile();
		final String folderPath = bIntegralDialog.getSourceFolder();
		// The integration runs as a job so the UI stays responsive while the folder is processed.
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
				// The job returns OK even after a failure, so the platform shows no error of its
				// own and the only trace is the logged message.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
}
