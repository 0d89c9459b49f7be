package com.solrotra.nmr.core.python.ui.action;

import com.solrotra.nmr.core.python.language.Messages;
import com.solrotra.nmr.core.python.ui.common.PyCommonPreferencePage;
import com.solrotra.nmr.core.python.ui.common.PyEditorPreferencePage;
import com.solrotra.nmr.core.python.ui.common.PythonEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;

/**
 * PreferenceAction opens the editor's own preference dialog: the Python home page and the colour
 * page. The dialog has no store of its own; the colour page brings the editor's store.
 */
public class PreferenceAction extends Action {

	private PythonEditor editor;

	public PreferenceAction(PythonEditor editor) {
		super(Messages.PreferenceAction_Preference);
		this.editor = editor;
	}

	@Override
	public void run() {
		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(new PreferenceNode("common", new PyCommonPreferencePage()));
		manager.addToRoot(new PreferenceNode("edit", new PyEditorPreferencePage()));
		PreferenceDialog dialog = new PreferenceDialog(editor.getShell(), manager);
		dialog.create();
		dialog.getShell().setText(Messages.PreferenceAction_Preference);
		dialog.open();
	}
}
