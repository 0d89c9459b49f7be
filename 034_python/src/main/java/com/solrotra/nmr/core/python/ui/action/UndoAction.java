/*
 * Takes back the last edit of the script through the editor's undo manager, from the menu or with
 * Ctrl+Z.
 */
package com.solrotra.nmr.core.python.ui.action;

import com.solrotra.nmr.core.python.language.Messages;
import com.solrotra.nmr.core.python.ui.common.PythonEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.swt.SWT;

/**
 * UndoAction takes back the last edit of the script.
 */
public class UndoAction extends Action {

	private PythonEditor editor;

	public UndoAction(PythonEditor editor) {
		super(Messages.UndoAction_Undo + "\tCtrl+Z");
		setAccelerator(SWT.CTRL | 'Z');
		this.editor = editor;
	}

	@Override
	public void run() {
		IUndoManager undoManager = editor.getUndoManager();
		// With no undo manager, or nothing left to undo, the action simply returns.
		if (undoManager != null && undoManager.undoable()) {
			undoManager.undo();
		}
	}
}
