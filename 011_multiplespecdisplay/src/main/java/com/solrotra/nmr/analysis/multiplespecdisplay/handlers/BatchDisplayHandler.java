/*
 * A command handler that asks for a folder and then displays its spectra together. After the
 * permission check, it takes a starting folder from the navigator selection: a folder as it is, or
 * a file's parent. Without a selection it falls back to NmrUser.wksRoot. The user confirms or
 * changes that folder in a dialog, the path is rewritten from username form to wksRoot form, and
 * the result goes to openMultSpec.
 */
package com.solrotra.nmr.analysis.multiplespecdisplay.handlers;

import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.dialogs.ContainerSelectionDialog;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.internal.resources.File;
import org.eclipse.core.internal.resources.Folder;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class BatchDisplayHandler extends BatchDisplayCommHandler{

	@Override
	protected void performExecute(ExecutionEvent event) {
		NmrDPLog.proLogger().debug("ManualIntegrationHandler.performExecute() begin");
		if ( !verifyPermission("Multiple Spectrum Display") ){
			return;
		}
		
		// The selection is cast to TreeSelection. Only the first path's last segment is examined.
		TreeSelection s = (TreeSelection) SelectionUtil.getSelection();
		IPath path = null;
		if ( s != null ) {
			TreePath[] trees = s.getPaths();
			if ( trees.length > 0 ){
				Object o = trees[0].getLastSegment();
				// a selected file contributes its parent folder
				if ( o instanceof Folder ) {
					path = ((Folder) o).getFullPath(); 
				} else if (o instanceof File ){
					IContainer container = ((File) o).getParent();
					path = container.getFullPath();
				} 
			}
		}
		
		// With no usable selection, the dialog opens at the workspace root.
		String sourcePath = "";
		if (path != null) {
			sourcePath = path.toString();
		} else {
			sourcePath = NmrUser.wksRoot;
		}
		
		// 显示文件/文件夹选择对话框
		ContainerSelectionDialog dialog = new ContainerSelectionDialog(Display.getCurrent().getActiveShell(), // shell  
				"", "", // title,
				sourcePath); // selectedPath 
		// Cancel ends the command without opening anything.
		if (dialog.open() == Window.CANCEL) {
			return;
		}
		
		sourcePath = dialog.getResultPath();
		// The username is quoted as a literal pattern, and quoteReplacement keeps any $ or \ in
		// wksRoot literal. For example, "<username>/data" becomes "<wksRoot>/data", with only the
		// first occurrence replaced.
		sourcePath = sourcePath.replaceFirst(Pattern.quote(NmrUser.username), Matcher.quoteReplacement(NmrUser.wksRoot));
		
		openMultSpec(sourcePath);
	}

}
