/*
 * Applies automatic baseline correction in the background to every .nmr file in one folder the
 * user picks. The dialog starts at the folder of the first navigator selection, the parent of a
 * selected file, or the workspace root. In the chosen path the user name is replaced by the
 * workspace root before the folder's files are listed. A Job then reads each file into a WorkSpace
 * and skips files that fail to read, are locked or password-protected, lack spectrum data, or are
 * processing or repacking. JsBaselineCommand runs on the rest, and each result is logged.
 */
package com.solrotra.nmr.process.baselinecorrection.handlers;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.dialogs.ContainerSelectionDialog;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;
import com.solrotra.nmr.process.baselinecorrection.algorithm.JsBaselineCommand;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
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

/**
 * <p>
 * Title: 批量自动漂线校正入口类
 * </p>
 */
public class BatchBlHandler extends DPAbstractHandler {

    @Override
    public void performExecute(ExecutionEvent event) {
        NmrDPLog.proLogger().debug("BatchBlHandler.performExecute() begin");
        NmrDataCenter.getInstance().getActiveWorkSpace();
        boolean isLegal = verifyPermission("Baseline Correction");
        if (!isLegal) {
            return;
        }
        // Only the last segment of the first selected tree path is used; any object other than a
        // folder or file leaves location null.
        TreeSelection selection = (TreeSelection) SelectionUtil.getSelection();
        IPath location = null;
        if (selection != null) {
            TreePath treePath[] = selection.getPaths();
            if (treePath.length > 0) {
                Object object = treePath[0].getLastSegment();
                if (object instanceof Folder) {
                    location = ((Folder) object).getFullPath();
                } else if (object instanceof File) {
                    IContainer container = ((File) object).getParent();
                    location = container.getFullPath();
                }
            }
        }
        String path = "";
        if (location != null) {
            path = location.toString();
        } else {
            // With no usable selection the dialog opens at the workspace root.
            path = NmrUser.wksRoot;
        }
        ContainerSelectionDialog dialog = new ContainerSelectionDialog(Display.getCurrent()
                .getActiveShell(), "", "", path);
        if (dialog.open() == Window.CANCEL) // 如果选择文件或者文件夹操作取消
            return;
        // 将路径中的用户名替换为工作空间根路径
        path = dialog.getResultPath();
        // Pattern.quote makes the user name match literally; quoteReplacement keeps any $ or \ in the
        // root path literal.
        path = path.replaceFirst(Pattern.quote(NmrUser.username), Matcher.quoteReplacement(NmrUser.wksRoot));
        // Lists only direct children whose names end in .nmr; listFiles returns null when the path
        // is not a readable directory, and the next check treats that like an empty folder.
        final java.io.File[] nmrFiles = new java.io.File(path).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(java.io.File dir, String filename) {
                if (filename.endsWith(".nmr"))
                    return true;
                return false;
            }
        });
        if (nmrFiles == null || nmrFiles.length == 0) {
            NmrDPLog.doubleProError("No nmr files in " + path);
            return;
        }
        // 定义批处理任务，后台进行批abs
        Job job = new Job("batch abs") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // Each file is handled on its own, so a failed read or check moves on to the next
                // file instead of stopping the batch.
                for (int i = 0; i < nmrFiles.length; i++) {
                    if (!Util.isNmrFile(nmrFiles[i], true))
                        continue;
                    String filePath = nmrFiles[i].getAbsolutePath();
                    WorkSpace wks = null;
                    try {
                        // The file is read before the lock and content checks, since
                        // hasSpectrumData takes the resulting WorkSpace.
                        wks = new WnmrIn().readWorkSpaceInNmrFile(nmrFiles[i], "", "", false,
                                false);
                    } catch (HDFException e) {
                        e.printStackTrace();
                        NmrDPLog.doubleProError("abs failed: " + filePath);
                        continue;
                    }
                    if (Util.isDataLock(filePath, true))
                        continue;
                    if (Util.hasPassWord(filePath, true))
                        continue;
                    if (!Util.hasSpectrumData(filePath, wks, true))
                        continue;
                    if (Util.isProcessing(filePath, true))
                        continue;
                    if (Util.isRepacking(filePath, true))
                        continue;

                    // 执行基线
                    JsBaselineCommand command = new JsBaselineCommand();
                    // A false result is only logged as a warning, and the loop continues.
                    boolean result = command.execute(filePath, "", wks, NmrUser.username);
                    if (result)
                        NmrDPLog.doubleProInfo("abs : " + filePath);
                    else
                        NmrDPLog.doubleProWarn("abs failed: " + filePath);
                }
                NmrDPLog.doubleProInfo("Batch abs is finished.");
                NmrDPLog.proLogger().debug("BatchBlHandler.performExecute() end");
                // The job reports OK even when some files failed; per-file outcomes appear only in
                // the log.
                return Status.OK_STATUS;
            }
        };
        // schedule returns at once, so the command finishes while the batch is still running.
        job.schedule();
    }
}
