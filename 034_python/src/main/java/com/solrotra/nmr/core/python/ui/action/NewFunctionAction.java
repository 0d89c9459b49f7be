/*
 * Action that replaces the editor content with a new file from the event manager's
 * newFileWithFunction, after the same unsaved-changes confirmation the other file actions use.
 */
package com.solrotra.nmr.core.python.ui.action;

import com.solrotra.nmr.core.python.language.Messages;
import com.solrotra.nmr.core.python.ui.common.PersistentDocument;
import com.solrotra.nmr.core.python.ui.common.PythonEditor;

import java.net.URL;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Document;

public class NewFunctionAction extends Action {

	private PythonEditor editor;
	public NewFunctionAction(PythonEditor editor) {
		super(Messages.NewFunctionAction_Function);
		// Resolved through this action's own class; the leading slash means the icon is looked up
		// at the classpath root.
		URL imagURL = this.getClass().getResource("/icons/new18.png");
		setImageDescriptor(ImageDescriptor.createFromURL(imagURL));
		this.editor = editor;

	}

	@Override
	public void run() {
		if (checkDirty()) {
			editor.getEventManager().newFileWithFunction();
		}
	}
	private boolean checkDirty() {
		Document document = editor.getDocument();
		// Example: a dirty document whose text is empty skips the dialog and returns true, since
		// no non-empty text would be lost.
		if (((PersistentDocument) document).isDirty() && !document.get().isEmpty()) {
			return MessageDialog.openQuestion(editor.getShell(), Messages.NewFunctionAction_warn, Messages.NewFunctionAction_notsave);
		}
		return true;
	}
}
