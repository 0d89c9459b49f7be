/*
 * Menu or toolbar action that shows the Python editor's help topic through the workbench help
 * system.
 */
package com.solrotra.nmr.core.python.ui.action;

import com.solrotra.nmr.core.python.Activator;
import com.solrotra.nmr.core.python.language.Messages;
import com.solrotra.nmr.core.python.ui.common.PythonEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;

/**
 * HelpAction opens the help documentation of Python Editor.
 */

public class HelpAction extends Action {

	private PythonEditor editor;

	public HelpAction(PythonEditor editor) {
		super(Messages.HelpAction_Help);
		// The icon path starts with a slash, so it is resolved from the root of the classpath that
		// loaded Activator, not from this package.
		setImageDescriptor(ImageDescriptor.createFromURL(Activator.class.getResource("/icons/help.gif")));
		this.editor = editor;
	}

	@Override
	public void run() {
		// This string is a help context id; it must match a context declared in the help
		// contributions for the topic to be found.
		PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.solrotra.nmr.core.python.python_editor");
	}
}
