/*
 * Runs saveTemplate() on the active PrintGraphicalEditor and does nothing when another editor, or
 * no editor, is active. An HDFException is printed and shown in an error dialog with its message.
 */
package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Saves the current print layout as a template into the print window's NMR data set file.
 */
public class SaveAction extends Action {
	/**
	 * Identifier of this save-template action.
	 */
	public static final String ID = "com.solrotra.nmr.process.prints.actions.savetemplate";

	public SaveAction() {
		super();
		setText("Save");

	}

	@Override
	public void run() {
		IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart editorPart = workbenchPage.getActiveEditor();
		// The same editor check as isEnabled(), repeated because run() can be called without
		// checking enablement.
		if (editorPart == null || !(editorPart instanceof PrintGraphicalEditor)) {
			return;
		}
		PrintGraphicalEditor editor = (PrintGraphicalEditor) editorPart;
		/** 保存模板 */
		try {
			editor.saveTemplate();
		} catch (HDFException e) {
			e.printStackTrace();
			MessageDialog.openError(workbenchPage.getWorkbenchWindow().getShell(), "Save",
					"Failed to save the template: " + e.getMessage());
		}
	}
	
	@Override
	public boolean isEnabled() {
		// Enablement mirrors the guard in run().
		IEditorPart editorPart = DPUtils.getActiveEditor();
		if (editorPart == null || !(editorPart instanceof PrintGraphicalEditor)) {
			return false;
		}
		return true;
	}
}
