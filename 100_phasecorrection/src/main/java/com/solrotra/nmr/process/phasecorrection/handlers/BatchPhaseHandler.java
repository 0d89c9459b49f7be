/*
 * Runs automatic phase correction over the .nmr files of a folder the user picks. The dialog
 * starts at the folder of the first navigator selection (a folder, or a selected file's parent),
 * or else at the workspace root. The chosen path has the username replaced by the workspace root
 * to get a file-system directory. Files are listed on the UI thread. A background Job then reads
 * each one, skips it if any validation check fails, and runs JsPhaseCommand on it, logging the
 * result.
 */
package com.solrotra.nmr.process.phasecorrection.handlers;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.dialogs.ContainerSelectionDialog;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.phasecorrection.algorithm.JsPhaseCommand;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.ExecutionEvent;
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

public class BatchPhaseHandler extends DPAbstractHandler {
    public void performExecute(ExecutionEvent event) {
        NmrDPLog.proLogger().debug("BatchPhaseHandler.performExecute() begin");
        // If permission is refused, nothing is selected, shown or processed.
        if (!verifyPermission("Phase Correction")) {
            return;
        }

        // 判断是否有选中项
        TreeSelection s = (TreeSelection) SelectionUtil.getSelection();
        IPath path = null;
        // A null selection, or a first path ending in neither a folder nor a file, leaves path
        // null and falls back to the workspace root.
        if (s != null) {
            TreePath[] trees = s.getPaths();
            if (trees.length > 0) {
                Object o = trees[0].getLastSegment();
                if ((o instanceof org.eclipse.core.internal.resources.Folder)) {
                    path = ((org.eclipse.core.internal.resources.Folder) o)
                            .getFullPath();
                } else if ((o instanceof org.eclipse.core.internal.resources.File)) {
                    IContainer container = ((org.eclipse.core.internal.resources.File) o)
                            .getParent();
                    path = container.getFullPath();
                }
            }
        }

        // 选中文件路径
        String sourcePath = "";
        if (path != null) {
            sourcePath = path.toString();
        } else {
            sourcePath = NmrUser.wksRoot;
        }
        // build dialog
        ContainerSelectionDialog dialog = new ContainerSelectionDialog(Display.getCurrent().getActiveShell(), "", "", sourcePath);
        int ulCode = dialog.open();
        // Nothing is processed if the dialog is cancelled.
        if (ulCode == Window.CANCEL) {
            return;
        }
        sourcePath = dialog.getResultPath();
        // Pattern.quote and Matcher.quoteReplacement make both strings literal, so regex
        // characters in them do no harm, and only the first occurrence is replaced. Example: with
        // username u1 and wksRoot /data/ws, the result u1/exp1 becomes /data/ws/exp1.
        sourcePath = sourcePath.replaceFirst(Pattern.quote(NmrUser.username), Matcher.quoteReplacement(NmrUser.wksRoot));

        // 搜索此文件夹中nmr文件
        File[] nmrFiles = new File(sourcePath).listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".nmr");
            }
        });
        if (nmrFiles == null || nmrFiles.length == 0) {
            NmrDPLog.doubleProError("No nmr files in " + sourcePath);
            return;
        }

        Job job = new Job("batch aph") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // loop execute each file
                String filePath;
                WorkSpace wks;
                // nmrFiles is captured by the anonymous Job, so it must stay effectively final.
                for (int i = 0; i < nmrFiles.length; i++) {
                    // This is a second check beyond the name suffix; files that fail it are
                    // skipped without a log line from this loop.
                    if (Util.isNmrFile(nmrFiles[i], true)) {
                        filePath = nmrFiles[i].getAbsolutePath();
                        // open file
                        try {
                            // A read failure is logged and the loop moves on to the next file
                            // instead of ending the batch.
                            wks = new WnmrIn().readWorkSpaceInNmrFile(nmrFiles[i], "", "", false, false);
                        } catch (HDFException e) {
                            e.printStackTrace();
                            NmrDPLog.doubleProError("aph failed: " + filePath);
                            continue;
                        }

                        // determine validation of file
                        if (!Util.isDataLock(filePath, new boolean[]{true}) && !Util.hasPassWord(filePath, true)
                            && Util.hasSpectrumData(filePath, wks, true)
                            && !Util.isProcessing(filePath, true) && !Util.isRepacking(filePath, true)) {
                            // execute process
                            boolean result = new JsPhaseCommand().execute(filePath, "", wks, NmrUser.username);

                            // The per-file result goes only to the log; it does not change the
                            // Job's status.
                            if (result) {
                                NmrDPLog.doubleProInfo("aph : " + filePath);
                            } else {
                                NmrDPLog.doubleProWarn("aph failed: " + filePath);
                            }
                        }
                    }
                }

                NmrDPLog.proLogger().debug("BatchPhaseHandler.performExecute() end");
                NmrDPLog.doubleProInfo("Batch aph is finished.");
                // Returns OK even if every file failed.
                return Status.OK_STATUS;
            }
        };

        // schedule returns at once, so performExecute finishes before any file is processed.
        job.schedule();


    }
}
