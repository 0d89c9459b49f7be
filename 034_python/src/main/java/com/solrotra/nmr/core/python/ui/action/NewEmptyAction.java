/*
 * Action that starts a new, empty document through the editor's event manager, first asking the
 * user to confirm when unsaved text would be discarded.
 */
package com.solrotra.nmr.core.python.ui.action;

import com.solrotra.nmr.core.python.language.Messages;
import com.solrotra.nmr.core.python.ui.common.PersistentDocument;
import com.solrotra.nmr.core.python.ui.common.PythonEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.Document;

public class NewEmptyAction extends Action {
	private PythonEditor editor;

	public NewEmptyAction(PythonEditor editor) {
		super(Messages.NewEmptyAction_Empty);
		this.editor = editor;
	}

	@Override
	public void run() {
	
		if (checkDirty()) {
			editor.getEventManager().newFile();
		}
	}
	private boolean checkDirty() {
		Document document = editor.getDocument();
		// Prompts only when the document is both dirty and non-empty; the cast requires
		// getDocument to return a PersistentDocument, and answering No returns false, which
		// cancels the new file.
		if (((PersistentDocument) document).isDirty() && !document.get().isEmpty()) {
			return MessageDialog.openQuestion(editor.getShell(), Messages.NewFunctionAction_warn, Messages.NewFunctionAction_notsave);
		}
		return true;
	}

}
