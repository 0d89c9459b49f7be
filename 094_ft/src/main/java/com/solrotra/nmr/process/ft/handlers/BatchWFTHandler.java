/*
 * Schedules a background Fourier transform over every .nmr file in one folder that the user
 * confirms in a dialog. The dialog is pre-filled from the navigator selection: a selected folder,
 * or the parent folder of a selected file. The confirmed path is mapped onto the workspace root on
 * disk and scanned for .nmr names. A job then reads each file, skips it if any of the Util checks
 * rejects it, and runs JsFtCommand on the rest, logging each outcome.
 */
package com.solrotra.nmr.process.ft.handlers;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.dialogs.ContainerSelectionDialog;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.jscommands.JsFtCommand;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.io.FilenameFilter;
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
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class BatchWFTHandler extends DPAbstractHandler {

    @Override
    public void performExecute(ExecutionEvent event) {
        // The permission check comes first, so a user without rights sees no dialog and nothing is
        // read.
        if (!verifyPermission("Fourier Transform")) {
            return;
        }

        TreeSelection s = (TreeSelection) SelectionUtil.getSelection();
        IPath path = null;
        if (s != null) {
            TreePath[] trees = s.getPaths();
            if (trees.length > 0) {
                // Only the first selected path is used; its last segment is the folder or file the
                // user clicked, and any other selected type leaves path null.
                Object o = trees[0].getLastSegment();
                if (o instanceof Folder) {
                    path = ((Folder) o).getFullPath();

                } else if (o instanceof File) {
                    IContainer container = ((File) o).getParent();
                    path = container.getFullPath();
                }
            }
        }

        // The empty default means the dialog opens with no preset path when nothing usable was
        // selected.
        String sourcePath = "";
        if (path != null) {
            sourcePath = path.toString();
        }

        ContainerSelectionDialog dialog = new ContainerSelectionDialog(Display.getCurrent().getActiveShell(), "", "", sourcePath);
        // Nothing is scheduled if the dialog is cancelled.
        if (dialog.open() == Window.CANCEL) {
            return;
        }

        sourcePath = dialog.getResultPath();
        // Replaces the first occurrence of the user name with the workspace root, e.g.
        // "/user1/proj" becomes "/ws/proj" when the root is "/ws". The name is quoted so that
        // regex characters in it match literally, and the root is quoted so that "$" or "\" in it
        // is not read as a group reference.
        sourcePath = sourcePath.replaceFirst(Pattern.quote(NmrUser.username), Matcher.quoteReplacement(NmrUser.wksRoot));
        java.io.File folder = new java.io.File(sourcePath);
        // The suffix match is case-sensitive, so "a.NMR" is not listed, and subfolders are not
        // searched.
        final java.io.File[] nmrFiles = folder.listFiles(new FilenameFilter() {
            public boolean accept(java.io.File dir, String name) {
                return name.endsWith(".nmr");
            }
        });

        // listFiles returns null when the path is not a readable directory, so both null and an
        // empty result end here with one error log.
        if (nmrFiles == null || nmrFiles.length == 0) {
            NmrDPLog.doubleProError("No nmr files in " + sourcePath);
            return;
        }

        Job job = new Job("batch wft") {
            protected IStatus run(IProgressMonitor monitor) {
                // Each file is handled on its own: a failure or a rejected check moves on to the
                // next file and never stops the batch.
                for (int i = 0; i < nmrFiles.length; i++) {
                    if (true == Util.isNmrFile(nmrFiles[i], true)) {
                        String filePath = nmrFiles[i].getAbsolutePath();
                        WorkSpace wks = null;
                        try {
                            // The workspace is read before the lock, password, FID and state
                            // checks because hasFidData needs it.
                            wks = (new WnmrIn()).readWorkSpaceInNmrFile(nmrFiles[i], "", "", false, false);
                        } catch (HDFException e) {
                            e.printStackTrace();
                            NmrDPLog.doubleProError("wft failed: " + filePath);
                            continue;
                        }

                        if (Util.isDataLock(filePath, new boolean[]{true})) {
                            continue;
                        }

                        if (Util.hasPassWord(filePath, true)) {
                            continue;
                        }

                        if (!Util.hasFidData(filePath, wks, true)) {
                            continue;
                        }

                        if (Util.isProcessing(filePath, true)) {
                            continue;
                        }

                        if (Util.isRepacking(filePath, true)) {
                            continue;
                        }

                        boolean result = (new JsFtCommand()).execute(nmrFiles[i].getAbsolutePath(), "", wks, NmrUser.username);
                        if (result) {
                            NmrDPLog.doubleProInfo("wft : " + filePath);
                        } else {
                            NmrDPLog.doubleProWarn("wft failed: " + filePath);
                        }
                    }
                }
                // Logged once the loop ends, and OK is returned however many files were skipped or
                // failed.
                NmrDPLog.doubleProInfo("Batch wft is finished.");
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

}
