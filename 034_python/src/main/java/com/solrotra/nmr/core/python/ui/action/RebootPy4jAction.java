/*
 * After the unsaved-changes check, closes the current Python editor, reboots the Py4j server
 * through Py4jUtil, and opens a fresh editor set up the same way the open handler sets one up.
 */
package com.solrotra.nmr.core.python.ui.action;

import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.python.Activator;
import com.solrotra.nmr.core.python.language.Messages;
import com.solrotra.nmr.core.python.ui.common.PersistentDocument;
import com.solrotra.nmr.core.python.ui.common.PythonEditor;
import com.solrotra.nmr.core.python.ui.common.ResourceManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Document;

/**
 * RebootPy4jAction restarts Py4j and reopens the python editor.
 */

public class RebootPy4jAction extends Action {
	
	private PythonEditor editor = null;
	
	public RebootPy4jAction(PythonEditor editor) {
		super(Messages.RebootAction_Reboot);
		this.setImageDescriptor(ImageDescriptor.createFromURL(Activator.class.getResource("/icons/reboot_18.png")));
		this.editor = editor;
	}

	@Override
	public void run() {
		// If the user answers No to the unsaved-changes question, nothing is closed or restarted.
		if(checkDirty()){
			// The old editor is closed before the server restart, so it is already gone while
			// rebootPy4j runs.
			editor.close();
			//restart Py4j server
			Py4jUtil.rebootPy4j();
			// No permission check or open-editor count check is made here; the new editor is
			// registered as a preference listener before open, and open blocks until that window
			// closes.
			PythonEditor jsEditor = new PythonEditor();
			ResourceManager.getPreferenceStore().addPropertyChangeListener(jsEditor);
			jsEditor.setBlockOnOpen(true);
			jsEditor.open();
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
