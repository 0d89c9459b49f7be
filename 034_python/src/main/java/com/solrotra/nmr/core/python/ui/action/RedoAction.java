/*
 * Redoes the last undone edit of the script through the editor's undo manager, from the menu or
 * with Ctrl+Y.
 */
package com.solrotra.nmr.core.python.ui.action;

import com.solrotra.nmr.core.python.language.Messages;
import com.solrotra.nmr.core.python.ui.common.PythonEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.swt.SWT;

/**
 * RedoAction applies again the edit the last undo took back.
 */
public class RedoAction extends Action {

	private PythonEditor editor;

	public RedoAction(PythonEditor editor) {
		// Text after the tab shows as the accelerator column of a menu item, and setAccelerator
		// binds the keys themselves.
		super(Messages.RedoAction_Redo + "\tCtrl+Y");
		setAccelerator(SWT.CTRL | 'Y');
		this.editor = editor;
	}

	@Override
	public void run() {
		IUndoManager undoManager = editor.getUndoManager();
		if (undoManager != null && undoManager.redoable()) {
			undoManager.redo();
		}
	}
}
