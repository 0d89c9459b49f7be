/*
 * Save action that delegates to the editor's event manager and binds Ctrl+S.
 */
package com.solrotra.nmr.core.python.ui.action;

import com.solrotra.nmr.core.python.Activator;
import com.solrotra.nmr.core.python.language.Messages;
import com.solrotra.nmr.core.python.ui.common.PythonEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

public class SaveAction extends Action{
	private PythonEditor editor;
	public SaveAction(PythonEditor editor) {
		// Text after the tab is shown as the shortcut label in menus; it is only a label, and the
		// key binding itself comes from setAccelerator below.
		super(Messages.SaveAction_Save+"\tCtrl+S");
		setImageDescriptor(ImageDescriptor.createFromURL(Activator.class.getResource("/icons/save.gif")));
		setAccelerator(SWT.CTRL | 'S');
		this.editor = editor;
	}

	@Override
	public void run() {
		editor.getEventManager().saveFile();
	}

}
