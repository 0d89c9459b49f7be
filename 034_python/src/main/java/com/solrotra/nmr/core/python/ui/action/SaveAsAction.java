/*
 * Save As action whose run delegates to saveAsFile on the editor's event manager; unlike
 * SaveAction it sets no accelerator.
 */
package com.solrotra.nmr.core.python.ui.action;

import com.solrotra.nmr.core.python.Activator;
import com.solrotra.nmr.core.python.language.Messages;
import com.solrotra.nmr.core.python.ui.common.PythonEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class SaveAsAction extends Action {

	private PythonEditor editor;
	public SaveAsAction(PythonEditor editor) {
		super(Messages.SaveAction_SaveAs);
		setImageDescriptor(ImageDescriptor.createFromURL(Activator.class.getResource("/icons/saveAs_19.png")));
		this.editor = editor;
	}

	@Override
	public void run() {
		// No unsaved-changes check is made here, since saving does not discard the current text.
		editor.getEventManager().saveAsFile();
	}

}
