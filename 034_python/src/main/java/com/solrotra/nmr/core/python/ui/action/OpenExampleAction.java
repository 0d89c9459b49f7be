/*
 * Action labelled with an example script name that loads that script from the Python example
 * directory into the editor, then refreshes the shown file name and resets the undo manager after
 * a successful load.
 */
package com.solrotra.nmr.core.python.ui.action;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.python.language.Messages;
import com.solrotra.nmr.core.python.ui.common.PersistentDocument;
import com.solrotra.nmr.core.python.ui.common.PythonEditor;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.Document;

public class OpenExampleAction extends Action {

	private PythonEditor editor;
	private String fileName;

	/**
	 * The menu label and the file to load share one string, so the name is given without the .py
	 * extension.
	 */
	public OpenExampleAction(PythonEditor editor, String fileName) {
		super(fileName);
		this.editor = editor;
		this.fileName = fileName;
	}

	@Override
	public void run() {
		if (checkDirty()) {
			try {
				File examplePath = SystemPathManager.getPyExamplePath();
				// For a fileName of example1, the file loaded is example1.py inside the directory
				// returned by SystemPathManager.
				File pyFile =  new File(examplePath, this.fileName+".py");
				editor.getDocument().open(pyFile.getAbsolutePath());
				// The display update and undo reset come after open, so if open throws, both are
				// skipped.
				editor.updateFileText();
				editor.getUndoManager().reset();
			} catch (IOException e) {
				// If loading fails, only a stack trace is printed.
				e.printStackTrace();
			}
		}
	}
	private boolean checkDirty() {
		Document document = editor.getDocument();
		if (((PersistentDocument) document).isDirty() && !document.get().isEmpty()) {
			return MessageDialog.openQuestion(editor.getShell(), Messages.NewFunctionAction_warn, Messages.NewFunctionAction_notsave);
		}
		return true;
	}

}
