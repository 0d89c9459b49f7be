/*
 * Command handler that checks the user's permission, lets the user pick a .ps file and opens it in
 * the sequence diagram editor. A denied permission, a missing display or active shell, or a
 * cancelled dialog each ends the call with null. A CoreException from opening the editor is logged
 * to the "sequence" logger.
 */
package com.solrotra.nmr.sequence.diagram.actions;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.diagram.util.SequenceDiagramEditorUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;

public class OpenPsHandler extends AbstractHandler {
	private Logger log = LoggerFactory.getLogger("sequence");

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Name of the permission checked. A denial is logged through NMRLog with the utility's
		// message.
		String name = "PS Editor";
		if (!UserPermissionsUtil.hasPermissions(name)) {
			NMRLog.warn(UserPermissionsUtil.getPermisLog());
			return null;
		}
		Display aDisp = PlatformUI.getWorkbench().getDisplay();
		if (aDisp == null) return null;
		Shell aShell = aDisp.getActiveShell();
		// Without an active shell the dialog has no parent, so nothing opens.
		if (aShell == null) return null;
		FileDialog fileDialog = new FileDialog(aShell, SWT.OPEN);
		fileDialog.setFilterExtensions(new String[] { "*.ps" });
		fileDialog.setFilterNames(new String[] { "*.ps" });

		// null means the user cancelled the dialog.
		String path = fileDialog.open();
		if (path == null) return null;
		if (!path.endsWith(".ps")) {
			// A typed name such as scan becomes scan.ps.
			path += ".ps";
		}

		try {
			// createFileURI turns the file system path into a file URI for the editor input.
			URI uri = URI.createFileURI(path);
			SequenceDiagramEditorUtil.openDiagram(new URIEditorInput(uri));
		} catch (CoreException e) {
			// Only the exception's message is logged; the stack trace is dropped.
			log.error(e.getMessage());
		}

		return null;
	}

}
