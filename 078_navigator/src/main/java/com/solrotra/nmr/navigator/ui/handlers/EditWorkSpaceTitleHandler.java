/*
 * Lets the user edit the title stored in a selected .nmr workspace file. The file must first pass
 * the status, password and lock checks. Its current "title" attribute is then shown in a
 * multi-line dialog, and on OK the trimmed text is written back to the file and to any matching
 * WorkSpace loaded in the data center.
 */
package com.solrotra.nmr.navigator.ui.handlers;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;
import com.solrotra.nmr.navigator.util.Messages;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;

public class EditWorkSpaceTitleHandler extends AbstractEditHandler {

	@Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        super.execute(event);

        IFile ifile = (IFile) getTreeSelection().getFirstElement();
        if (checkNmrFile(ifile)) {
            if (verifyPassword(ifile)) {
                if (!isDataLock(ifile)) {
                    String title = WnmrIn.getAttribute(ifile.getLocation().toFile(), "/", "title");
                    CInputDialog dialog = new CInputDialog(getActiveShell(), Messages.EditWorkSpaceTitleHandler_name, null, title, null);
                    dialog.setInputTextStyle(SWT.MULTI);
                    int ret = dialog.open();
                    if (ret == Window.OK) {
                        // getValue is non-null here because buttonPressed copies the text on OK;
                        // trimming means "  abc " compared with a stored "abc" counts as unchanged
                        // and returns early, skipping the write and the refresh.
                        String newTitle = dialog.getValue().trim();
                        if (title != null && newTitle.equals(title)) {
                            return null;
                        }
                        try {
                            WnmrOut.writeAttr(ifile.getLocation().toFile(), "", "title", newTitle);

                            // Keeps an already opened in-memory WorkSpace in step with the file,
                            // so an open view shows the new title without reloading.
                            NmrDataSet dataSet = NmrDataCenter.getInstance().getNmrDataSet(new NmrDataID(ifile.getLocation().toString(), "/"));
                            if (dataSet != null && dataSet instanceof WorkSpace) {
                                ((WorkSpace) dataSet).setTitle(newTitle);
                            }
                        } catch (HDFException e1) {
                            // A failed write is only logged; the refresh below still runs.
                            NMRLog.warn(Messages.EditWorkSpaceTitleHandler_writeTitleFailed);
                        }
                    }

                    // reload local file
                    try {
                        // Runs after the dialog closes whichever button was pressed; DEPTH_ZERO
                        // refreshes only this file, not its siblings.
                        ifile.refreshLocal(IResource.DEPTH_ZERO, null);
                        NavigatorUtil.getCommonViewer().refresh();
                    } catch (Exception e) {
                        log.error("Failed to refresh the IFile.\n" + e.getClass() + ": " + e.getMessage());
                    }
                }
            }
        }

        return null;
    }
}
