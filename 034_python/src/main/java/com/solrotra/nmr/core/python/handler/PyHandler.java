/*
 * Command handler that opens the Python editor window after a permission check; it logs a warning
 * instead when the user lacks the permission or an editor is already counted as open.
 */
package com.solrotra.nmr.core.python.handler;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.core.python.language.Messages;
import com.solrotra.nmr.core.python.ui.common.PythonEditor;
import com.solrotra.nmr.core.python.ui.common.ResourceManager;
import com.solrotra.nmr.core.syslog.NMRLog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * PyHandler is responsible for open the Python Editor. Only one editor can be
 * opened at one time.
 */

public class PyHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (!UserPermissionsUtil.hasPermissions("Python Editor")) {
			NMRLog.warn(UserPermissionsUtil.getPermisLog());
			return null;
		}
		if (PythonEditor.getEditorCount() < 1) {
			PythonEditor jsEditor = new PythonEditor();
			// The editor is registered as a preference-store listener before it opens, so it
			// receives property changes for its whole lifetime.
			ResourceManager.getPreferenceStore().addPropertyChangeListener(jsEditor);
			// With block-on-open set, open() returns only after the editor window closes, so
			// execute does not return until then.
			jsEditor.setBlockOnOpen(true);
			jsEditor.open();
		} else {
			NMRLog.warn(Messages.PyHandler_onepython);
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

}
