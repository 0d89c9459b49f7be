/*
 * Opens the platform find/replace dialog on the script's viewer, from the menu or with Ctrl+F,
 * labelled from Messages.
 */
package com.solrotra.nmr.core.python.ui.action;

import com.solrotra.nmr.core.python.language.Messages;
import com.solrotra.nmr.core.python.ui.common.PythonEditor;

import java.util.ListResourceBundle;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.ui.texteditor.FindReplaceAction;

/**
 * SearchAction opens the find/replace dialog on the script.
 */
public class SearchAction extends Action {

	private PythonEditor editor;

	public SearchAction(PythonEditor editor) {
		super(Messages.SearchAction_Search + "\tCtrl+F");
		setAccelerator(SWT.CTRL | 'F');
		this.editor = editor;
	}

	@Override
	public void run() {
		// FindReplaceAction reads its label from the bundle under the prefix plus "label", so the
		// prefix "FindReplace." and the key "FindReplace.label" give the action
		// Messages.FindAndReplace_FindReplace.
		ListResourceBundle bundle = new ListResourceBundle() {
			@Override
			protected Object[][] getContents() {
				return new Object[][] { { "FindReplace.label", Messages.FindAndReplace_FindReplace } };
			}
		};
		new FindReplaceAction(bundle, "FindReplace.", editor.getShell(),
				editor.getViewer().getFindReplaceTarget()).run();
	}
}
