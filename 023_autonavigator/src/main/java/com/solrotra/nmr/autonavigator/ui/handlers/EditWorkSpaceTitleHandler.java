/*
 * Lets the user edit the title attribute stored at the root of the selected NMR file. The current
 * title is read from the file and shown in a multi-line input dialog. A changed value is written
 * back to the file and copied into the cached WorkSpace for the same file and root path, if the
 * data center holds one. The resource and the auto viewer are then refreshed.
 */
package com.solrotra.nmr.autonavigator.ui.handlers;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;

/**
 * 说明:修改数据标题
 */
public class EditWorkSpaceTitleHandler  extends AbstractEditHandler{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		IFile ifile = (IFile) getTreeSelection().getFirstElement();
		
		// The checks run in order and short-circuit, so the password is only asked for on an NMR
		// file, and locked data is never edited.
		if (checkNmrFile(ifile) && verifyPassword(ifile) && !isDataLock(ifile)) {
			String title = WnmrIn.getAttribute(ifile.getLocation().toFile(),"/", "title");
			
			CInputDialog dialog = new CInputDialog(getActiveShell(), "Edit Experiment's Title",
					null, title, null);
			dialog.setInputTextStyle(SWT.MULTI);
			if (dialog.open()==Window.OK) {
				String newTitle = dialog.getValue().trim();
				// Unchanged text, compared after trimming, returns early and skips both the write
				// and the refresh; when the file had no title, any input, even empty, is written.
				if(title!=null && newTitle.equals(title)) {
					return null;
				}
				try {
					WnmrOut.writeAttr(ifile.getLocation().toFile(), "", "title", newTitle);
					NmrDataID id = new NmrDataID(ifile.getLocation().toString(),"/");
					NmrDataSet dataSet = NmrDataCenter.getInstance().getNmrDataSet(id);
					if(dataSet != null && (Object) dataSet instanceof WorkSpace) {
						((WorkSpace) (Object) dataSet).setTitle(newTitle);
					}
				} catch (HDFException e) {
					NMRLog.warn("Failed to write experiment's title!");
				}
			}
			
			try {
				ifile.refreshLocal(IResource.DEPTH_ZERO, null);
				NavigatorUtil.getAutoCommonViewer().refresh();
			} catch (Exception e) {
				log.error("Failed to refresh the IFile.\n" + e.getClass() + ": " + e.getMessage());
			}
		}

		return null;
	}

}
