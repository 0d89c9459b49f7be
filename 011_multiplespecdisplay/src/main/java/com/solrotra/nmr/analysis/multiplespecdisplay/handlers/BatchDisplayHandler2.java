/*
 * A command handler that displays the selected folder's spectra together without asking first. It
 * uses the navigator selection directly (a folder, or a file's parent), canonicalises that path,
 * and rewrites the username to wksRoot. It then passes the result to openMultSpec. When nothing
 * usable is selected, it logs an error and stops.
 */
package com.solrotra.nmr.analysis.multiplespecdisplay.handlers;

import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.Util;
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

public class BatchDisplayHandler2 extends BatchDisplayCommHandler{

	@Override
	protected void performExecute(ExecutionEvent event) {
		NmrDPLog.proLogger().debug("ManualIntegrationHandler.performExecute() begin");
		if ( !verifyPermission("Multiple Spectrum Display") ){
			return;
		}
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
		
		String sourcePath = "";
		// Unlike BatchDisplayHandler, there is no fallback folder here, so a missing selection
		// ends the command.
		if (path == null) {
			NmrDPLog.doubleProError("Selected foler is invalid : " + sourcePath);
			return;
		} else {
			String filePath = path.toString();
			// The path is canonicalised before the username replacement, so the replacement works
			// on the canonical form.
			filePath = Util.getCanonicalPath(filePath);
			sourcePath = filePath;
		}
		
		// The username is quoted as a literal, and only its first occurrence becomes wksRoot, as
		// in BatchDisplayHandler.
		sourcePath = sourcePath.replaceFirst(Pattern.quote(NmrUser.username), Matcher.quoteReplacement(NmrUser.wksRoot));
			
		openMultSpec(sourcePath);
	}

}
