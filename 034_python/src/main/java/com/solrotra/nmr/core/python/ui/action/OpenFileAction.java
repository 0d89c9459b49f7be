/*
 * Action that passes file opening to the editor's event manager, but only after confirming with
 * the user when the current document holds unsaved, non-empty text.
 */
package com.solrotra.nmr.core.python.ui.action;

import com.solrotra.nmr.core.python.Activator;
import com.solrotra.nmr.core.python.language.Messages;
import com.solrotra.nmr.core.python.ui.common.PersistentDocument;
import com.solrotra.nmr.core.python.ui.common.PythonEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Document;

/**
 * OpenFileAction loads a file into the python editor text viewer.
 */

public class OpenFileAction extends Action {

	private PythonEditor editor;

	public OpenFileAction(PythonEditor editor) {
		super(Messages.OpenAction_Open);
		setImageDescriptor(ImageDescriptor.createFromURL(Activator.class.getResource("/icons/open.gif")));
		this.editor = editor;
	}

	@Override
	public void run() {
		if (checkDirty()) {
			editor.getEventManager().openFile();
		}
	}

	/**
	 * Returns true with no prompt unless the document is dirty and non-empty; then the Yes/No
	 * answer decides, and No leaves the current document untouched.
	 */
	private boolean checkDirty() {
		Document document = editor.getDocument();
		if (((PersistentDocument) document).isDirty() && !document.get().isEmpty()) {
			return MessageDialog.openQuestion(editor.getShell(), Messages.NewFunctionAction_warn, Messages.NewFunctionAction_notsave);
		}
		return true;
	}
	
}
