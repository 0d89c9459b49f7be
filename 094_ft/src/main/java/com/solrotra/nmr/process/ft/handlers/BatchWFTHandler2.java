/*
 * Runs a background Fourier transform over every .nmr file in the folder selected in the
 * navigator, with no dialog. Only a selected folder is accepted; anything else logs an error and
 * stops. The folder path is canonicalized, mapped onto the workspace root on disk and scanned for
 * .nmr names. A job then reads each file, skips it if any Util check rejects it, and runs
 * JsFtCommand on the rest, logging the result for each one.
 */
package com.solrotra.nmr.process.ft.handlers;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.jscommands.JsFtCommand;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.internal.resources.Folder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;

public class BatchWFTHandler2 extends DPAbstractHandler {

    @Override
    public void performExecute(ExecutionEvent event) {
        // The permission check runs before the selection is read, so nothing is listed or
        // scheduled without rights.
        if (!verifyPermission("Fourier Transform")) {
            return;
        }

        TreeSelection s = (TreeSelection) SelectionUtil.getSelection();
        IPath path = null;
        if (s != null) {
            TreePath[] trees = s.getPaths();
            if (trees.length > 0) {
                Object o = trees[0].getLastSegment();
                // A selected file, unlike a folder, leaves path null and so reaches the error
                // branch below.
                if (o instanceof Folder) {
                    path = ((Folder) o).getFullPath();
                }
            }
        }

        String sourcePath = "";
        if (path != null) {
            // The path is canonicalized before the user-name substitution, so the substitution
            // works on the canonical form.
            sourcePath = Util.getCanonicalPath(path.toString());
        } else {
            NmrDPLog.doubleProError("Selected foler is invalid : " + sourcePath);
            return;
        }

        // Swaps the first literal match of the user name for the workspace root, e.g.
        // "/user1/proj" with root "/ws" gives "/ws/proj"; both sides are quoted so regex and
        // replacement metacharacters stay literal.
        sourcePath = sourcePath.replaceFirst(Pattern.quote(NmrUser.username), Matcher.quoteReplacement(NmrUser.wksRoot));
        File folder = new File(sourcePath);
        final File[] nmrFiles = folder.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".nmr");
            }
        });

        // A null result (not a directory, or unreadable) and an empty folder both end here without
        // scheduling a job.
        if (nmrFiles == null || nmrFiles.length == 0) {
            NmrDPLog.doubleProError("No nmr files in " + sourcePath);
            return;
        }

        Job job = new Job("batch wft") {
            protected IStatus run(IProgressMonitor monitor) {
                // The job thread handles files one by one, in the order listFiles returned them; a
                // read error or a failed check skips only that file.
                for (int i = 0; i < nmrFiles.length; i++) {
                    if (true == Util.isNmrFile(nmrFiles[i], true)) {
                        String filePath = nmrFiles[i].getAbsolutePath();
                        WorkSpace wks = null;
                        try {
                            wks = (new WnmrIn()).readWorkSpaceInNmrFile(nmrFiles[i], "", "", false, false);
                        } catch (HDFException e) {
                            e.printStackTrace();
                            NmrDPLog.doubleProError("wft failed: " + filePath);
                            continue;
                        }

                        // The checks run in a fixed order and the first one that matches skips the
                        // file, so JsFtCommand runs only on files that pass all five.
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
                // Written after the loop whatever happened to each file, and the job always
                // reports OK.
                NmrDPLog.doubleProInfo("Batch wft is finished.");
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

}
